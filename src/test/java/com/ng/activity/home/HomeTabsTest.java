/*
 * Taps the bottom buttons of MainTabActivity and checks the screen each tab hosts: the recommend
 * page with its refresh, tile swipe, live view and rotating notices, the live channel list at a
 * pinned local time, the board tiles, and the news list's content types. The activity a tab hosts
 * is read from MainTabActivity's LocalActivityManager through reflection, with shadows for that
 * manager and TabHost declared in @Config. started drains Robolectric's queue of started
 * activities, so tests call it once to discard earlier intents and again to read the one a click
 * produced. withoutContentLists replaces the content-list endpoint with an empty reply for screens
 * that get no data.
 */
package com.ng.activity.home;

import static com.ng.Host.layout;
import static org.junit.Assert.assertEquals;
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
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ng.Host;
import com.ng.activity.home.tv.TVParentSectionActivity;
import com.ng.activity.more.TvListActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** The home tabs as the user reaches them in MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
public class HomeTabsTest {
	private Application app;
	private MainTabActivity main;

	@Before
	public void setUp() {
		app = Host.boot();
		// Every test starts from a freshly set-up MainTabActivity.
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@After
	public void zone() {
		// Passing null restores the JVM's initial default time zone after liveChannelList changed
		// it.
		TimeZone.setDefault(null);
	}

	private Activity tab(int button, final Class<?> c) throws Exception {
		// The hosted activity is awaited after the click, so the switch need not be immediate.
		main.findViewById(button).performClick();
		Host.waitFor(() -> c.isInstance(current()));
		return current();
	}

	private Activity current() {
		// MainTabActivity keeps its LocalActivityManager in a private field named lam; its current
		// activity is the one the selected tab hosts.
		return ((LocalActivityManager) ReflectionHelpers.getField(main, "lam")).getCurrentActivity();
	}

	private Intent started() {
		Intent i;
		// Drains the whole queue and returns the last intent, null when nothing was started;
		// earlier intents are discarded.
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
		// Calls Host.layout on each check; done once rows are built and the live view has a tag.
		Host.waitFor(() -> { layout(a); return rows.getChildCount() > 0 && a.findViewById(R.id.live_view).getTag() != null; });
		// pull to refresh reloads everything (the first load may lay out its rows before the styles arrive)
		final View scroll = a.findViewById(R.id.scroll_view);
		Host.waitFor(() -> ReflectionHelpers.getField(scroll, "onRefreshListener") != null);
		// The listener is read from the scroll view and called directly, as a pull-down would call
		// it.
		ReflectionHelpers.<org.ql.views.scrollview.RefreshScrollView.OnRefreshListener>getField(scroll, "onRefreshListener").refresh();
		// Done once the activity's refresh flag is back to false and rows are rebuilt.
		Host.waitFor(() -> { layout(a); return !ReflectionHelpers.<Boolean>getField(a, "refresh") && rows.getChildCount() > 0; });
		// section 4022 styles "1,2,-3,3" over rows 1..4: one landscape (row 1), a pair (rows 2, 3), big + two small (row 4 only)
		assertEquals(3, rows.getChildCount());
		assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.right1).getVisibility());
		// a swipe on a tile shows the next content of its row (row 2: two contents)
		View tile = rows.getChildAt(1).findViewById(R.id.left);
		TextView title = (TextView) tile.findViewById(org.ql.weibo.R.id.title);
		String before = title.getText().toString();
		// DOWN at x 200, then MOVE to x 100 10 ms later, drags the tile 100 pixels left, after
		// which its title must be a different, non-empty one.
		tile.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 200, 50, 0));
		tile.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 100, 50, 0));
		assertTrue(before + "/" + title.getText(), !before.equals(title.getText().toString()) && title.getText().length() > 0);
		// Clears earlier intents, so the next call returns only what the live view started.
		started();
		a.findViewById(R.id.live_view).performClick();
		Intent live = started();
		assertTrue(target(live), target(live).endsWith("VideoPlayerActivity"));
		final TextSwitcher notice = (TextSwitcher) a.findViewById(R.id.notification).findViewById(R.id.tv_info);
		Host.waitFor(() -> shown(notice).length() > 0);
		// the 5 s rotation shows the next notice, and a tap opens the one shown
		final String first = shown(notice);
		Host.waitFor(() -> !first.equals(shown(notice)));
		notice.performClick();
		int id = started().getIntExtra("id", 0);
		// The notice opened is matched by id in notificationData; if no item has that id, opened
		// stays null and the assertion fails.
		String opened = null;
		for (com.jalnefen.pms.core.pojo.SectionContent c : ReflectionHelpers.<java.util.List<com.jalnefen.pms.core.pojo.SectionContent>>getField(a, "notificationData"))
			if (c.getId() == id)
				opened = c.getName();
		assertEquals(opened, shown(notice));
		a.findViewById(R.id.jump_live_list).performClick();
		Host.waitFor(() -> current() instanceof TVParentSectionActivity);
		// The live-list link also moves the tab host to tab index 1.
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	/** Content lists answered with an empty body, as when the network fails, while run runs. */
	private static void withoutContentLists(Callable<Void> run) throws Exception {
		// Registered on the running server: 200 with length -1, which in HttpExchange means no
		// body, and as the longer path it wins over any shorter context that matches.
		HttpServer http = ContentServer.start().http();
		http.createContext("/pms-service/section/content_list", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		try {
			run.call();
		} finally {
			// Removed in finally, so later code gets the normal lists back even when run fails.
			http.removeContext("/pms-service/section/content_list");
		}
	}

	@Test
	public void recommendHomeWithoutContentEndsItsLoading() throws Exception {
		withoutContentLists(() -> {
			RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
			// With no content, the loading mask must still end up GONE.
			Host.waitFor(() -> a.findViewById(R.id.mask_loadding).getVisibility() == View.GONE);
			return null;
		});
	}

	@Test
	public void tvChannelListEndsItsLoadingAndARefreshDropsOldRows() throws Exception {
		// An array so the lambda can hand the activity out.
		TvListActivity[] t = { null };
		withoutContentLists(() -> {
			t[0] = Robolectric.buildActivity(TvListActivity.class).setup().get();
			// The dialog with id 1 must be gone after the empty reply.
			Host.waitFor(() -> shadowOf(t[0]).getDialogById(1) == null);
			return null;
		});
		// The adapter object is kept, so the checks below see whether the refreshes fill and clear
		// this same adapter.
		android.widget.ArrayAdapter<?> rows = ReflectionHelpers.getField(t[0], "adapter");
		t[0].refresh(true);
		Host.waitFor(() -> rows.getCount() > 0);
		withoutContentLists(() -> {
			t[0].refresh(true);
			// Refreshed with empty replies, the rows must drop to zero instead of keeping the old
			// ones.
			Host.waitFor(() -> rows.getCount() == 0);
			return null;
		});
	}

	private static String shown(TextSwitcher s) {
		return ((TextView) s.getCurrentView()).getText().toString();
	}

	@Test
	public void liveChannelList() throws Exception {
		// 22:30 now in a zone of its own (reset after the test): the day's last programme plays and none follows
		long at = Math.floorMod((22 * 60 + 30) * 60000L - System.currentTimeMillis(), 86400000L);
		// Offsets over 12 h are moved back by a day to stay within ±12 h; at is below 86400000, so
		// the int cast cannot overflow.
		TimeZone.setDefault(new SimpleTimeZone((int) (at > 43200000L ? at - 86400000L : at), "22:30"));
		final Activity a = tab(R.id.btn_live, TVParentSectionActivity.class);
		final ListView[] list = new ListView[1];
		// Polls until the list exists and its child at index 1 holds a channel_name view.
		Host.waitFor(() -> { layout(a); list[0] = (ListView) a.findViewById(R.id.listView); return list[0] != null && list[0].getChildAt(1) != null && list[0].getChildAt(1).findViewById(R.id.channel_name) != null; });
		View row = list[0].getChildAt(1);
		// a tab per subsection of section 3; a channel row with its now/next programme
		assertEquals(3, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(((TextView) row.findViewById(R.id.channel_name)).getText().toString().endsWith("频道"));
		// At 22:30 local time the current programme is 晚间综艺, and the next field shows the
		// no-schedule text.
		assertEquals("晚间综艺", ((TextView) row.findViewById(R.id.now_name)).getText().toString());
		assertEquals("暂无节目预告", ((TextView) row.findViewById(R.id.next_name)).getText().toString());
		list[0].performItemClick(row, 1, 1);
		Intent i = started();
		assertTrue(target(i).endsWith("VideoPlayerActivity"));
	}

	@Test
	public void channelBoards() throws Exception {
		final Activity a = tab(R.id.btn_news, ChannelActivity.class);
		// Done once six views with a BoardInfo tag are found under the decor view.
		Host.waitFor(() -> { layout(a); java.util.List<View> t = new java.util.ArrayList<View>(); tiles(a.getWindow().getDecorView(), t); return t.size() == 6; });
		started();
		// each board: 2 the section grid, 1 the section, 3 the game center or a web page
		java.util.List<View> tiles = new java.util.ArrayList<View>();
		tiles(a.getWindow().getDecorView(), tiles);
		assertEquals(6, tiles.size());
		StringBuilder opened = new StringBuilder();
		for (View t : tiles) {
			t.performClick();
			Intent i = started();
			// The greedy regex removes everything up to the last dot, so
			// com.ng.activity.home.SectionActivity becomes SectionActivity, and parentSectionID is
			// appended, 0 when absent.
			opened.append(((com.jalnefen.pms.core.pojo.BoardInfo) t.getTag()).getBoardName()).append('>')
					.append(i.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(i.getIntExtra("parentSectionID", 0)).append(',');
		}
		// For example, the board 电影 opens SectionActivity with parentSectionID 10.
		assertEquals("电影>SectionActivity10,电视剧>SectionActivity20,资讯>SectionActivity30,直播>SectionActivity3,游戏中心>MainTabFragmentActivity0,活动>BrowserActivity0,", opened.toString());
	}

	private static void tiles(View v, java.util.List<View> out) {
		// Pre-order: a view is checked before its children, so tiles come out in layout order.
		if (v.getTag() instanceof com.jalnefen.pms.core.pojo.BoardInfo)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tiles(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void newsCommunity() throws Exception {
		final NewsActivity a = (NewsActivity) tab(R.id.btn_chanel, NewsActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listView);
		// More than four adapter items means all four contents are in.
		Host.waitFor(() -> { layout(a); return list.getAdapter().getCount() > 4; });
		started();
		// a topic (13) opens the community topic, an advert (11) its page, an article the reader
		java.util.List<com.jalnefen.pms.core.pojo.SectionContent> infos = ReflectionHelpers.getField(a, "sectionInfos");
		assertEquals(4, infos.size());
		for (int pos = 1; pos <= infos.size(); pos++) {
			com.jalnefen.pms.core.pojo.SectionContent c = infos.get(pos - 1);
			// Positions 1 to 4 map to sectionInfos index pos - 1; a null view is passed.
			list.performItemClick(null, pos, pos - 1);
			String t = target(started());
			// Type 13 must open BbsActivity, 11 BrowserActivity and 5 ArticleActivity; any other
			// type only needs a class name ending in Activity.
			assertTrue(t, t.endsWith(c.getContentType() == 13 ? "BbsActivity" : c.getContentType() == 11 ? "BrowserActivity" : c.getContentType() == 5 ? "ArticleActivity" : "Activity"));
		}
	}
}
