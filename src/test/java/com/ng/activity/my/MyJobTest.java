/*
 * Logs in, saves two favorites through FavoriteManager, then opens MainTabActivity's My tab. It
 * works the favorites fragment through its list, selection strip, row more button, back key and
 * delete confirm. run holds these steps, and the test wraps it so that its finally block deletes
 * every favorite for user 1 and portal 56, waits for both stores to empty, and logs out. The
 * download tab is checked only for its storage text.
 */
package com.ng.activity.my;

import static com.ng.Host.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.ng.Host;
import com.ng.activity.home.MainTabActivity;
import com.ng.activity.home.ShadowLocalActivityManager;
import com.ng.activity.home.ShadowRealTabHost;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.FavoriteManager;
import com.ng.util.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** My: the favorites list (local and server), edit mode, delete with confirm; downloads show the storage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
public class MyJobTest {

	// Saves a favorite for user 1 in portal 56; the callback counts replies, not successes, since
	// it bumps done[0] whatever the result.
	private static void favorite(Application app, int id, int type, String name, final int[] done) {
		FavoriteInfo f = new FavoriteInfo();
		f.setUserId(1);
		f.setPortalId(56);
		f.setContentId(id);
		f.setContentType(type);
		f.setContentName(name);
		FavoriteManager.getInstance().saveFavorite(app, f, new Listener<com.jalnefen.pms.core.pojo.ResultInfo, Void>() {
			@Override
			public void onCallBack(com.jalnefen.pms.core.pojo.ResultInfo r, Void v) {
				done[0]++;
			}
		});
	}

	@Test
	public void favoritesEditAndDelete() throws Exception {
		Application app = Host.boot();
		final boolean[] in = new boolean[1];
		AccountManager.getInstance().login(app, "13012345678", "4QqnMZn3Vlg+UvFS2j+HGu==", 2, new Listener<com.jalnefen.pms.core.pojo.ResultInfo, com.jalnefen.pms.core.pojo.UserInfo>() {
			@Override
			public void onCallBack(com.jalnefen.pms.core.pojo.ResultInfo r, com.jalnefen.pms.core.pojo.UserInfo u) {
				in[0] = r.isSuccess();
			}
		});
		try {
			// Kept in try so the cleanup below runs even when a check fails.
			run(app, in);
		} finally {
			// the app's stores and the server outlive the test: drop what it left
			FavoriteManager.getInstance().delete(app, FavoriteManager.getInstance().getFavoriteList(1, 56), null);
			Host.waitFor(() -> ContentServer.start().table("favorites").size() == 0 && FavoriteManager.getInstance().getFavoriteList(1, 56).isEmpty());
			AccountManager.getInstance().quitLogin();
		}
	}

	private void run(Application app, final boolean[] in) throws Exception {
		Host.waitFor(() -> in[0]);
		final int[] saved = new int[1];
		favorite(app, 1001, 1, "城市追击", saved);
		favorite(app, 5001, 5, "本地新闻速递", saved);
		Host.waitFor(() -> saved[0] == 2);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.btn_more).performClick();
		// Waits until the current tab activity is a MyActivity before it is cast on the next line.
		Host.waitFor(() -> ((android.app.LocalActivityManager) ReflectionHelpers.getField(main, "lam")).getCurrentActivity() instanceof MyActivity);
		final MyActivity my = (MyActivity) ((android.app.LocalActivityManager) ReflectionHelpers.getField(main, "lam")).getCurrentActivity();
		layout(main);
		PagerAdapter tabs = ReflectionHelpers.getField(my, "adapter");
		// The pager adapter's item 0 is the favorites fragment and item 1 the download fragment.
		final FragmentFavorite fav = (FragmentFavorite) tabs.getItem(0);
		final ListView list = (ListView) fav.getView().findViewById(R.id.listview);
		// Lays out on each try, so rows that arrive after the server answers are counted.
		Host.waitFor(() -> { layout(main); return list.getAdapter().getCount() == 1 + 2; }); // a header row and two favorites

		// the download tab shows the storage
		String storage = ((TextView) tabs.getItem(1).getView().findViewById(R.id.memorySize)).getText().toString();
		assertTrue(storage, storage.startsWith("总内存"));

		// a drag over the selection strip selects the rows it crosses; crossing them again clears them
		assertFalse(my.findViewById(R.id.delete).isEnabled());
		layout(main);
		View strip = fav.getView().findViewById(R.id.slide_select);
		// Two pixels below the top of rows 1 and 2, so each touch lands inside a favorite row
		// rather than on the header at position 0.
		int y0 = list.getChildAt(1).getTop() + 2, y1 = list.getChildAt(2).getTop() + 2;
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, y0, 0));
		// A down on row 1 and a move onto row 2 select both rows and switch to edit mode.
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_MOVE, 10, y1, 0));
		assertTrue(fav.getEditStatus());
		assertTrue(((FavoriteInfo) list.getAdapter().getItem(1)).isSelect() && ((FavoriteInfo) list.getAdapter().getItem(2)).isSelect());
		// The up ends the first drag; a second drag over the same rows unselects them, which also
		// leaves edit mode and disables delete.
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, 10, y1, 0));
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_DOWN, 10, y0, 0));
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 15, android.view.MotionEvent.ACTION_MOVE, 10, y1, 0));
		assertFalse(fav.getEditStatus());
		assertFalse(my.findViewById(R.id.delete).isEnabled());

		// "more" on a row: edit mode with that row selected, delete enabled; any key leaves edit mode
		list.getChildAt(1).findViewById(R.id.more).performClick();
		assertTrue(fav.getEditStatus());
		my.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertFalse(fav.getEditStatus());
		// Lays out again before the second more tap, which selects row 1 and enables delete.
		layout(main);
		list.getChildAt(1).findViewById(R.id.more).performClick();
		assertTrue(my.findViewById(R.id.delete).isEnabled());
		my.findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// button1 confirms the delete.
		confirm.findViewById(org.ql.bundle.R.id.button1).performClick();
		final ContentServer server = ContentServer.start();
		// The server table and the list drop by one together: one favorite is left, plus the
		// header.
		Host.waitFor(() -> server.table("favorites").size() == 1 && list.getAdapter().getCount() == 1 + 1);
		// A finished delete leaves edit mode.
		assertFalse(fav.getEditStatus());
	}
}
