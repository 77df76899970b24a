package com.ng.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ng.Host;
import com.ng.activity.home.tv.TVParentSectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.ydtv.a.R;

/** Jobs 3-6: the home tabs as the user reaches them in MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
public class HomeTabsTest {
	private Application app;
	private MainTabActivity main;

	@Before
	public void setUp() {
		app = Host.boot();
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	private Activity tab(int button, final Class<?> c) throws Exception {
		main.findViewById(button).performClick();
		Host.waitFor(() -> c.isInstance(current()));
		return current();
	}

	private Activity current() {
		return ((LocalActivityManager) ReflectionHelpers.getField(main, "lam")).getCurrentActivity();
	}

	private void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
	}

	private Intent started() {
		Intent i;
		Intent last = null;
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			last = i;
		return last;
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void recommendHome() throws Exception {
		final RecommendActivity a = (RecommendActivity) tab(R.id.btn_recommend, RecommendActivity.class);
		final ViewGroup rows = (ViewGroup) a.findViewById(R.id.recommend_items);
		Host.waitFor(() -> { layout(a); return rows.getChildCount() > 0 && a.findViewById(R.id.live_view).getTag() != null; });
		// section 4022 styles "1,2,-3,3" over rows 1..4: one landscape (row 1), a pair (rows 2, 3), big + two small (row 4 only)
		assertEquals(3, rows.getChildCount());
		assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.right1).getVisibility());
		started();
		a.findViewById(R.id.live_view).performClick();
		Intent live = started();
		assertTrue(target(live), target(live).endsWith("VideoPlayerActivity"));
		View notice = a.findViewById(R.id.notification).findViewById(R.id.tv_info);
		Host.waitFor(() -> ((TextView) ((android.widget.TextSwitcher) notice).getCurrentView()).getText().length() > 0);
		notice.performClick();
		assertNotNull(started());
		a.findViewById(R.id.jump_live_list).performClick();
		Host.waitFor(() -> current() instanceof TVParentSectionActivity);
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void liveChannelList() throws Exception {
		final Activity a = tab(R.id.btn_live, TVParentSectionActivity.class);
		final ListView[] list = new ListView[1];
		Host.waitFor(() -> { layout(a); list[0] = (ListView) a.findViewById(R.id.listView); return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 1; });
		layout(a);
		View row = list[0].getChildAt(1);
		assertNotNull(row);
		list[0].performItemClick(row, 1, 1);
		Intent i = started();
		assertTrue(target(i).endsWith("VideoPlayerActivity"));
	}

	@Test
	public void channelBoards() throws Exception {
		final Activity a = tab(R.id.btn_news, ChannelActivity.class);
		Host.waitFor(() -> { layout(a); return a.findViewById(R.id.channel_1).findViewById(R.id.img).getTag() != null; });
		started();
		// board 1 "电影" (boardType 2): the section grid of section 10
		a.findViewById(R.id.channel_1).findViewById(R.id.img).performClick();
		Intent i = started();
		assertTrue(target(i).endsWith("SectionActivity"));
		assertEquals(10, i.getIntExtra("parentSectionID", 0));
		assertTrue(i.getBooleanExtra("channel", false));
	}

	@Test
	public void newsCommunity() throws Exception {
		final NewsActivity a = (NewsActivity) tab(R.id.btn_chanel, NewsActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		Host.waitFor(() -> { layout(a); return list.getAdapter().getCount() > 4; });
		started();
		// a topic (13) opens the community topic, an advert (11) its page, an article the reader
		java.util.List<com.jalnefen.pms.core.pojo.SectionContent> infos = ReflectionHelpers.getField(a, "sectionInfos");
		assertEquals(4, infos.size());
		for (int pos = 1; pos <= infos.size(); pos++) {
			com.jalnefen.pms.core.pojo.SectionContent c = infos.get(pos - 1);
			list.performItemClick(null, pos, pos - 1);
			String t = target(started());
			assertTrue(t, t.endsWith(c.getContentType() == 13 ? "BbsActivity" : c.getContentType() == 11 ? "BrowserActivity" : c.getContentType() == 5 ? "ArticleActivity" : "Activity"));
		}
	}
}
