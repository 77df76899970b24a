/*
 * Runs the app's start path under Robolectric with the local activity manager and real tab host
 * shadows in place. splashToMainTabs boots the host, sets up Welcome and returns the Intent that
 * Welcome starts for MainTabActivity. The first test checks what that pass stored, and the third
 * builds MainTabActivity from the same Intent. The offline test removes the network before the
 * splash starts and follows the splash's dialog to the wireless settings. tab reads the embedded
 * activity of the current tab, which the button loop compares against the expected screens.
 */
package com.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import com.ng.activity.home.ChannelActivity;
import com.ng.activity.home.MainTabActivity;
import com.ng.activity.home.NewsActivity;
import com.ng.activity.home.RecommendActivity;
import com.ng.activity.home.ShadowLocalActivityManager;
import com.ng.activity.home.ShadowRealTabHost;
import com.ng.activity.home.tv.TVParentSectionActivity;
import com.ng.activity.more.MoreActivity;
import com.ng.activity.more.Welcome;
import com.ng.activity.my.MyActivity;
import com.ng.activity.search.SearchActivity;
import com.ng.data.manager.AccountManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.app.alert.AlertDialog;
import org.ql.utils.db.MapSQLiteHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import smc.ng.ydtv.a.R;

/** The splash into the main tabs, the offline splash, the tab shell. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
public class StartJobsTest {

	// Reads MainTabActivity's private lam field by reflection; under ShadowLocalActivityManager,
	// getCurrentActivity returns the activity built for the current tab id, or null before any tab
	// has started.
	private static Activity tab(MainTabActivity main) throws Exception {
		java.lang.reflect.Field f = MainTabActivity.class.getDeclaredField("lam");
		f.setAccessible(true);
		return ((android.app.LocalActivityManager) f.get(main)).getCurrentActivity();
	}

	private Intent splashToMainTabs() throws Exception {
		final Application app = Host.boot();
		Robolectric.buildActivity(Welcome.class).setup();
		// A one-element array, because the anonymous Callable can only read effectively final
		// locals; once it is set, the wait condition stays true.
		final Intent[] next = new Intent[1];
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes each Intent it returns, so Intents started for
				// other classes are passed over and only the first one for MainTabActivity is
				// kept.
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && MainTabActivity.class.getName().equals(i.getComponent().getClassName()))
					next[0] = i;
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void splashStoresServerContentLogsInAndOpensMainTabs() throws Exception {
		Intent next = splashToMainTabs();
		assertNotNull(next.getSerializableExtra("ClitentInfo"));
		// Opens the app's stored key-value pairs, where the splash is expected to have saved both
		// image URLs; the helper is closed once they are read.
		MapSQLiteHelper kv = new MapSQLiteHelper(org.robolectric.RuntimeEnvironment.getApplication());
		assertFalse(TextUtils.isEmpty(kv.getString("start_image_url")));
		assertFalse(TextUtils.isEmpty(kv.getString("ad_image_url")));
		kv.close();
		assertNotNull(AccountManager.getInstance().getUserInfo());
	}

	@Test
	public void offlineWithoutUserOffersSettingsOrQuit() {
		Application app = Host.boot();
		// A null active network makes the connectivity service report no connection when Welcome
		// starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// button1 is the dialog's first button; the checks below show that it opens the wireless
		// settings and finishes the splash.
		d.findViewById(org.ql.bundle.R.id.button1).performClick();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void bottomButtonsSwitchTabsAndTitleOpensSearchAndMore() throws Exception {
		Intent next = splashToMainTabs();
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		int[] buttons = { R.id.btn_live, R.id.btn_news, R.id.btn_chanel, R.id.btn_more, R.id.btn_recommend };
		Class<?>[] screens = { TVParentSectionActivity.class, ChannelActivity.class, NewsActivity.class, MyActivity.class, RecommendActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Advances the main looper so that work posted by the click, such as the tab switch,
			// runs before the checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Tab indexes run one ahead of the button order: btn_live at i = 0 expects tab 1, and
			// btn_recommend at i = 4 expects (4 + 1) % 5 = 0.
			assertEquals((i + 1) % 5, host.getCurrentTab());
			assertEquals(screens[i], tab(main).getClass());
		}
		// The loop ends on btn_recommend, so this is the RecommendActivity of tab 0.
		final Activity home = tab(main);
		home.findViewById(R.id.btn_title_left).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_title_right).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The home tiles load from the server, then rotate one block every 5 s.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE;
			}
		});
		// Sixty seconds of looper time lets the 5 s rotation run twelve times; the test passes as
		// long as none of those runs throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
	}
}
