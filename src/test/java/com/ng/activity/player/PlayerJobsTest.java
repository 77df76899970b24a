package com.ng.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.ng.Host;
import com.ng.activity.WebRulesTest;
import com.ng.activity.my.MyActivity;
import com.ng.activity.web.BrowserActivity;
import com.ng.activity.player.fragments.BaseFragment;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.DBHelper;
import com.ng.data.manager.PlayerManager;
import com.ng.downloader.core.DownloadService;
import com.ng.downloader.core.Downloader;
import com.ng.superuser.PayActivity;
import com.ng.superuser.Superuser;
import com.ng.util.Listener;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;

import java.lang.reflect.Field;
import android.support.v4.app.FragmentActivity;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.downloader.core.Core;
import com.ng.downloader.core.DownloadManager;
import com.ng.helpers.PrefsHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.ql.utils.QLSystemParams;
import com.ng.downloader.db.DownloadHelper;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** The player for each kind of content, each opened as its screen opens it, against the content server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	private Application app;
	private ContentServer server;
	/**
	 * Every screen the test opens, so the teardown can destroy the ones still alive.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/** The list screen the user taps an item on. */
	private Activity list;

	@Before
	public void boot() {
		app = Host.boot();
		server = ContentServer.start();
		list = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The login and the downloads stay in the app's database singleton: close it for the next test. */
	@After
	public void closeDb() {
		// Screens are destroyed before the database is closed. Destroying a player is what sends
		// its play log (see the logged() waits).
		for (ActivityController<?> c : screens) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		DBHelper.getInstance().getSQLiteHelper().close();
	}

	/** A SIM in the phone and its number as the pay account (the phone identity, as the paid-content check finds it). */
	private void payAccount(String phone) throws Exception {
		// Without these grants the phone-state reads are refused, so no phone identity would be
		// found.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber id is "46001" plus the number without its first digit. For example,
		// "13012340010" gives "460013012340010".
		shadowOf(tm).setSubscriberId("46001" + phone.substring(1));
		shadowOf(tm).setDeviceId("86" + phone);
		// The phone identity is cached in the static "instance". Clearing it makes the next read
		// pick up the SIM values set above.
		Field f = QLSystemParams.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Superuser.updateLocalPayAccount(app, phone);
	}

	/** The player screen the last tap opened. */
	private ActivityController<VideoPlayerActivity> open() {
		// This consumes the started intent, so each tap can be matched to exactly one screen.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen opened", i);
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, i).setup();
		screens.add(c);
		return c;
	}

	private VideoPlayerActivity player() {
		return open().get();
	}

	/** What the player was last given to play (the content address, before its query parameters). */
	private static String source(VideoPlayerActivity act) throws Exception {
		Field f = VideoPlayerActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		return ((BaseMediaPlayer) f.get(act)).getDataSource();
	}

	private static boolean playing(VideoPlayerActivity act) {
		// The cover image is hidden only while a video is playing, so GONE is taken to mean
		// playing.
		return act.findViewById(R.id.video_pic_cover).getVisibility() == View.GONE;
	}

	private static BaseFragment tab(VideoPlayerActivity act, int i) {
		return ((FragmentAdapter) ((ViewPager) act.findViewById(R.id.pager)).getAdapter()).getFragemtList().get(i);
	}

	private static View row(BaseFragment tab, int listId, int i) {
		AbsListView lv = (AbsListView) tab.getView().findViewById(listId);
		// This builds a fresh row from the adapter without needing it on screen. Clicks on that
		// row still reach the adapter's listeners.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static int rows(BaseFragment tab, int listId) {
		// Returns 0 until the fragment's view and adapter exist, so waitFor can poll this without
		// a NullPointerException.
		AbsListView lv = tab.getView() == null ? null : (AbsListView) tab.getView().findViewById(listId);
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private boolean logged(String contentId, String contentType) {
		// The scan runs under the server's monitor because the app can add logs while the test
		// reads them.
		synchronized (server) {
			for (JsonElement e : server.table("logs")) {
				String s = e.toString();
				// The match is on the JSON text, so the ids must appear as quoted strings.
				if (s.contains("video/player/log_save") && s.contains("\"contentId\":\"" + contentId + "\"")
						&& s.contains("\"contentType\":\"" + contentType + "\"")) {
					return true;
				}
			}
		}
		return false;
	}

	/** A channel from the live list: its stream, seven day tabs, replay, back to live, reserve and cancel. */
	@Test
	public void liveChannelReplaysGoesBackToLiveAndReserves() throws Exception {
		final UserInfo[] user = new UserInfo[1];
		AccountManager.getInstance().login(app, "13012345678", "4QqnMZn3Vlg+UvFS2j+HGu==", 2, new Listener<ResultInfo, UserInfo>() {
			@Override
			public void onCallBack(ResultInfo status, UserInfo reply) {
				user[0] = reply;
			}
		});
		Host.waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
		PlayerManager.play(list, 4, 4101, 0, 31);
		final VideoPlayerActivity act = player();
		Host.waitFor(() -> act.channelInfo != null && playing(act));
		assertEquals("综合频道", act.getTitle().toString());
		assertTrue(source(act), source(act).contains("/files/live/4101_"));
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// Seven day tabs with index 3 selected: today sits in the middle, as the rule test further
		// down checks.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());

		// yesterday's first programme is replayed with its two-hour window
		final BaseFragment yesterday = tab(act, 2);
		// Tab 2 is yesterday. A day has 8 programmes, and row 0 is the first of them.
		Host.waitFor(() -> rows(yesterday, R.id.listView) == 8);
		row(yesterday, R.id.listView, 0).findViewById(R.id.btn_play).performClick();
		Host.waitFor(() -> source(act).contains("begin=") && playing(act));
		// Replay adds begin and end to the address, here 00:00:00 to 02:00:00 on that date.
		assertTrue(source(act), source(act).matches(".*begin=\\d{4}-\\d\\d-\\d\\d-00:00:00&end=\\d{4}-\\d\\d-\\d\\d-02:00:00"));
		assertEquals(View.VISIBLE, act.btnLivePlay.getVisibility());
		act.btnLivePlay.performClick();
		Host.waitFor(() -> !source(act).contains("begin=") && playing(act));

		// tomorrow's last programme is reserved, then the reservation is cancelled
		final BaseFragment tomorrow = tab(act, 4);
		Host.waitFor(() -> rows(tomorrow, R.id.listView) == 8);
		// The count is taken first so the check still holds if reservations already exist.
		int before = server.table("reserves").size();
		row(tomorrow, R.id.listView, 7).findViewById(R.id.btn_play).performClick();
		Host.waitFor(() -> server.table("reserves").size() == before + 1);
		Host.waitFor(() -> "已预约".equals(((TextView) row(tomorrow, R.id.listView, 7).findViewById(R.id.btn_play)).getText()));
		assertTrue(server.table("reserves").toString().contains("晚间综艺"));
		// A second tap on the same button cancels the reservation.
		row(tomorrow, R.id.listView, 7).findViewById(R.id.btn_play).performClick();
		Host.waitFor(() -> server.table("reserves").size() == before);
		Host.waitFor(() -> "取消预约成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * An album plays its first episode, the next one by the arrow, downloads the third through
	 * DownloadService; My › downloads lists it finished and plays the local file, logged under its own id.
	 */
	@Test
	public void albumEpisodesDownloadAndPlayFromMyDownloads() throws Exception {
		PlayerManager.play(list, 2, 2001, 0, 201);
		ActivityController<VideoPlayerActivity> album = open();
		final VideoPlayerActivity act = album.get();
		Host.waitFor(() -> act.albumInfo != null && source(act).contains("/1101_") && playing(act));
		assertEquals("都市情缘", act.getTitle().toString());
		final BaseFragment episodes = tab(act, 1);
		Host.waitFor(() -> rows(episodes, R.id.gridView) == 3);
		assertFalse(act.btnLastOne.isEnabled());
		act.btnNextOne.performClick();
		Host.waitFor(() -> source(act).contains("/1102_") && playing(act));
		assertTrue(act.btnLastOne.isEnabled());

		row(episodes, R.id.gridView, 2).findViewById(R.id.btn_play).performClick();
		Intent add = null;
		// Other services may have been started first. Each one is consumed and skipped until the
		// "add" intent appears, for at most 10 s.
		for (long end = System.currentTimeMillis() + 10000; add == null && System.currentTimeMillis() < end;) {
			Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
			Intent i = shadowOf(app).getNextStartedService();
			add = "smc.ng.downloader.add".equals(i.getAction()) ? i : null;
		}
		assertNotNull("no download queued", add);
		final Downloader d = (Downloader) add.getSerializableExtra("data");
		assertEquals("都市情缘 3集", d.getLabel());
		// Delivers the intent to DownloadService so the download actually runs.
		Host.start(add);
		Host.waitFor(() -> DownloadHelper.getInstance().getFinishedTask(d.getResourceUrl()) != null);
		// the episode played last is logged as a video (12 becomes 1)
		album.pause().stop().destroy();
		Host.waitFor(() -> logged("1102", "1"));

		// My › downloads (the My tab inside the main tabs)
		Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityController<MyActivity> my = Robolectric.buildActivity(MyActivity.class);
		// MyActivity runs inside the tab host, so a plain Activity is set as its parent before
		// setup.
		shadowOf(my.get()).setParent(tabs);
		my.setup();
		screens.add(my);
		final com.ng.activity.my.BaseFragment downloads = ((com.ng.activity.my.PagerAdapter) ((ViewPager) my.get()
				.findViewById(R.id.pager)).getAdapter()).getItem(1);
		Host.waitFor(() -> downloads.getView() != null
				&& ((ListView) downloads.getView().findViewById(R.id.listview)).getAdapter().getCount() > 0);
		ListView lv = (ListView) downloads.getView().findViewById(R.id.listview);
		int at = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (d.getResourceUrl().equals(((Downloader) lv.getAdapter().getItem(i)).getResourceUrl())) {
				at = i;
			}
		}
		assertTrue("not in My › downloads", at >= 0);
		// a downloaded file is checked as the content it is (feeFlag 1): this phone has paid
		payAccount("13012340010");
		server.markPaid("13012340010");
		lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
		ActivityController<VideoPlayerActivity> file = open();
		final VideoPlayerActivity local = file.get();
		Host.waitFor(() -> playing(local));
		assertTrue(source(local), source(local).startsWith("/") && source(local).endsWith(d.getFileName()));
		// the file plays as the episode it is, and is logged under its id
		file.pause().stop().destroy();
		Host.waitFor(() -> logged("1103", "1"));
	}

	/** Paid content: unpaid opens the pay page and never plays; once the server has the phone's payment it plays. */
	@Test
	public void paidVideoPlaysOnlyOncePaid() throws Exception {
		payAccount("13012340011");
		PlayerManager.play(list, 1, 1006, 1, 102);
		final VideoPlayerActivity unpaid = player();
		// Unpaid, the player opens the pay page. Closing that page finishes the player, which has
		// been given nothing to play.
		Host.waitFor(() -> {
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && PayActivity.class.getName().equals(i.getComponent().getClassName());
		});
		Robolectric.buildActivity(PayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
				.findViewById(R.id.close).performClick();
		Host.waitFor(() -> unpaid.isFinishing());
		assertEquals("", source(unpaid));

		server.markPaid("13012340011");
		// A new play after the payment opens a new player screen, which now gets the video.
		PlayerManager.play(list, 1, 1006, 1, 102);
		final VideoPlayerActivity paid = player();
		Host.waitFor(() -> playing(paid));
		assertTrue(source(paid), source(paid).contains("/files/video/1006_"));
	}

	/** An original video (from a community post) and a gathered one play with their info and related tabs. */
	@Test
	public void originalAndGatheredVideosPlayWithTheirTabs() throws Exception {
		PlayerManager.play(list, 7, 7001, 0, 13001);
		ActivityController<VideoPlayerActivity> first = open();
		final VideoPlayerActivity original = first.get();
		Host.waitFor(() -> original.originalVideo != null && playing(original));
		assertEquals("我的第一段视频", original.getTitle().toString());
		assertTrue(source(original), source(original).endsWith("/video/7001.mp4"));
		assertEquals(3, ((ViewPager) original.findViewById(R.id.pager)).getAdapter().getCount());
		first.pause().stop().destroy();

		PlayerManager.play(list, 9, 9001, 0, 30);
		final VideoPlayerActivity gathered = player();
		Host.waitFor(() -> gathered.gatherVideo != null && playing(gathered));
		assertEquals("采集视频一段", gathered.getTitle().toString());
		assertTrue(source(gathered), source(gathered).contains("/files/video/9001_"));
		final BaseFragment info = tab(gathered, 0);
		Host.waitFor(() -> "采集来的视频。".equals(((TextView) info.getView().findViewById(R.id.tv_info)).getText().toString()));
	}

	/** A video from the game center's video tab (its row's call) plays with its game in the bar below. */
	@Test
	public void gameVideoPlaysWithItsGame() throws Exception {
		GameInfo game = new GameInfo();
		game.setGameId("1");
		game.setGameName("星际远征");
		game.setIconUrl(Public.getUrl("/files/pic/game1.png"));
		GameCenterSdk.getInstance().enterVideoPlayer(list, "1001", game);
		ActivityController<VideoPlayerActivity> c = open();
		final VideoPlayerActivity act = c.get();
		Host.waitFor(() -> act.videoInfo != null && playing(act));
		assertEquals("城市追击", act.getTitle().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ly_welcome_h).getVisibility());
		assertEquals("星际远征", ((TextView) act.findViewById(R.id.ly_welcome_h).findViewById(R.id.video_title)).getText()
				.toString());
		// it plays as a game video (type 14) and is logged so
		c.pause().stop().destroy();
		Host.waitFor(() -> logged("1001", "14"));
	}

	/**
	 * A single video on screen: the pre-roll's "learn more", full screen, pause with the pause ad and its "learn more",
	 * scale mode, another clarity from the mini popup, and a free related video reloading the screen and playing at once.
	 */
	@Test
	public void singleVideoControlsAdsAndRelated() throws Exception {
		PlayerManager.play(list, 1, 1001, 0, 101);
		final VideoPlayerActivity act = player();
		Host.waitFor(() -> act.findViewById(R.id.ads_learn_more_video) != null && act.videoInfo != null
				&& source(act).contains("/files/video/ad2.mp4"));
		act.findViewById(R.id.ads_learn_more_video).performClick();
		assertEquals(BrowserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Host.waitFor(() -> playing(act));
		final String first = source(act);
		assertTrue(first, first.contains("/files/video/1001_"));

		act.miniMediaController.btnSwithPlayer.performClick();
		assertTrue(act.isFullScreen());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		act.mediaController.show(true);
		// Showing the controls twice must leave the music volume where it was set.
		act.mediaController.show(true);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Pausing shows the pause ad, and playing again hides it.
		act.mediaController.btnPlay.performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.ads_pause).getVisibility());
		act.findViewById(R.id.ads_pause_image).performClick();
		Intent more = shadowOf(app).getNextStartedActivity();
		assertTrue(more.getStringExtra("url"), more.getStringExtra("url").endsWith("/files/ad/3.html"));
		act.mediaController.btnPlay.performClick();
		assertEquals(View.GONE, act.findViewById(R.id.ads_pause).getVisibility());
		act.findViewById(R.id.mediacontroller_scmodule).performClick();
		assertEquals(VideoPlayerActivity.LAYOUT_WIDTH, (int) (Integer) ReflectionHelpers.getField(act, "layoutMode"));
		act.onBackPressed();
		assertFalse(act.isFullScreen());

		act.miniMediaController.btnClarityScreen.performClick();
		GridView clarities = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// Picks whichever of the first two clarities is not selected, so the address must change.
		int other = BaseMediaController.adapter.getSelectPosition() == 0 ? 1 : 0;
		clarities.performItemClick(clarities.getAdapter().getView(other, null, clarities), other, other);
		Host.waitFor(() -> !first.equals(source(act)) && playing(act));
		assertTrue(source(act), source(act).contains("/files/video/1001_"));

		final BaseFragment related = tab(act, 2);
		Host.waitFor(() -> rows(related, R.id.listView) > 1);
		ListView lv = (ListView) related.getView().findViewById(R.id.listView);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		// A tap on a related video finishes this screen and opens a new player for that video.
		assertTrue(act.isFinishing());
		// the related video 极速营救 is free: it plays at once, with no pay check
		final VideoPlayerActivity next = player();
		Host.waitFor(() -> playing(next) && source(next).contains("/files/video/1002_"));
	}

	@Test
	public void commentsTabAddsEachFurtherPageOf18() throws Exception {
		// 40 comments are seeded, enough for two full pages of 18.
		WebRulesTest.comments(1002, 40);
		PlayerManager.play(list, 1, 1002, 0, 101);
		final BaseFragment comments = tab(player(), 1);
		// The 2 rows subtracted are the list's extra non-comment rows.
		Host.waitFor(() -> rows(comments, R.id.listView) - 2 >= 18);
		ListView lv = (ListView) comments.getView().findViewById(R.id.listView);
		int first = lv.getAdapter().getCount() - 2;
		// The footer is the last row, at count - 1, which is first + 1.
		View footer = lv.getAdapter().getView(first + 1, null, lv);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		footer.performClick();
		Host.waitFor(() -> rows(comments, R.id.listView) - 2 == first + 18);
	}

	private static Map<String, String> clarity(String name) {
		Map<String, String> m = new HashMap<String, String>();
		m.put(ClarityAdapter.KEY_NAME, name);
		m.put(ClarityAdapter.KEY_URL, "u-" + name);
		return m;
	}

	/** The rules under the jobs: clarity choice, the live day tabs, download states. */
	@Test
	public void clarityChoiceDayTabsAndDownloadStates() throws Exception {
		// clarity: the saved quality, else 高清, else the first
		ClarityAdapter c = new ClarityAdapter(list);
		c.setData(Arrays.asList(clarity("标清"), clarity("高清"), clarity("超清")));
		assertEquals("u-高清", c.getVideoUrl());
		// With quality 3 saved, 超清 at position 2 is chosen over 高清.
		new PrefsHelper(list, -1).setQuality(3);
		assertEquals("u-超清", c.getVideoUrl());
		assertEquals(2, c.getSelectPosition());
		// The saved 超清 and the fallback 高清 are both absent here, so the first entry, 流畅, is used.
		c.setData(Arrays.asList(clarity("流畅"), clarity("标清")));
		assertEquals("u-流畅", c.getVideoUrl());
		new PrefsHelper(list, -1).setQuality(1);

		// a channel's seven day tabs run from three days back to three ahead, today in the middle
		FragmentAdapter days = new FragmentAdapter(Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager(), list, 4101, 4, null);
		String[] week = list.getResources().getStringArray(R.array.week);
		assertEquals(7, days.getCount());
		for (int i = 0; i < 7; i++) {
			// For i = 0 this is three days back, i = 3 is today and i = 6 is three days ahead.
			Date d = new Date(System.currentTimeMillis() + (i - 3) * 86400000L);
			assertEquals(week[Public.getWeek(d)], days.getPageTitle(i).toString());
		}

		// download states: a paused task stays paused; resumed it finishes; a missing file fails
		String dir = new File(list.getFilesDir(), "dl").getAbsolutePath();
		DownloadManager mgr = Core.getInstance().getDownloadManager4Video();
		final Downloader ok = new Downloader(Public.getUrl("/files/video/1004_2.mp4"), null, "开心一家", dir, "1004.mp4");
		// Pausing a task that has not started only marks it paused. Resuming starts the download.
		mgr.pauseResouseDownload(ok);
		assertEquals(Downloader.STATE_PAUSED, ok.getState());
		mgr.resumeResourceDownload(ok);
		Host.waitFor(() -> ok.getState() == Downloader.STATE_FINISHED);
		// More than 1000 bytes shows that the file content was written, not just created.
		assertTrue(new File(dir, "1004.mp4").length() > 1000);
		// The server has no such file, so this task ends in the failed state.
		final Downloader missing = new Downloader(Public.getUrl("/files/video/none.bin"), null, "无", dir, "none.bin");
		mgr.resumeResourceDownload(missing);
		Host.waitFor(() -> missing.getState() == Downloader.STATE_FAILED);
	}
}
