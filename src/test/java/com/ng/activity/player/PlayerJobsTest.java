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
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.ng.Host;
import com.ng.activity.my.MyActivity;
import com.ng.activity.player.fragments.BaseFragment;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.PlayerManager;
import com.ng.downloader.core.DownloadService;
import com.ng.downloader.core.Downloader;
import com.ng.superuser.PayActivity;
import com.ng.superuser.Superuser;
import com.ng.util.Listener;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.ui.MainTabFragmentActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.ql.utils.QLSystemParams;
import com.ng.downloader.db.DownloadHelper;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** Player jobs 19 to 23 and 39, each opened as its screen opens it, against the content server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	private Application app;
	private ContentServer server;
	/** The list screen the user taps an item on. */
	private Activity list;

	@Before
	public void boot() {
		app = Host.boot();
		server = ContentServer.start();
		list = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A SIM in the phone and its number as the pay account (the phone identity, as job 35 finds it). */
	private void payAccount(String phone) throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("46001" + phone.substring(1));
		shadowOf(tm).setDeviceId("86" + phone);
		Field f = QLSystemParams.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Superuser.updateLocalPayAccount(app, phone);
	}

	/** The player screen the last tap opened. */
	private ActivityController<VideoPlayerActivity> open() {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen opened", i);
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(VideoPlayerActivity.class, i).setup();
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
		return act.findViewById(R.id.video_pic_cover).getVisibility() == View.GONE;
	}

	private static BaseFragment tab(VideoPlayerActivity act, int i) {
		return ((FragmentAdapter) ((ViewPager) act.findViewById(R.id.pager)).getAdapter()).getFragemtList().get(i);
	}

	private static View row(BaseFragment tab, int listId, int i) {
		AbsListView lv = (AbsListView) tab.getView().findViewById(listId);
		return lv.getAdapter().getView(i, null, lv);
	}

	private static int rows(BaseFragment tab, int listId) {
		AbsListView lv = tab.getView() == null ? null : (AbsListView) tab.getView().findViewById(listId);
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private boolean logged(String contentId, String contentType) {
		for (JsonElement e : server.table("logs")) {
			String s = e.toString();
			if (s.contains("video/player/log_save") && s.contains("\"contentId\":\"" + contentId + "\"")
					&& s.contains("\"contentType\":\"" + contentType + "\"")) {
				return true;
			}
		}
		return false;
	}

	/** Job 21: a channel from the live list: its stream, seven day tabs, replay, back to live, reserve and cancel. */
	@Test
	public void liveChannelReplaysGoesBackToLiveAndReserves() throws Exception {
		final UserInfo[] user = new UserInfo[1];
		AccountManager.getInstance().login(app, "13012345678", "4QrcOUm6Wau+VuBX8g+IPg==", 2, new Listener<ResultInfo, UserInfo>() {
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
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());

		// yesterday's first programme is replayed with its two-hour window
		final BaseFragment yesterday = tab(act, 2);
		Host.waitFor(() -> rows(yesterday, R.id.listView) == 8);
		row(yesterday, R.id.listView, 0).findViewById(R.id.btn_play).performClick();
		Host.waitFor(() -> source(act).contains("begin=") && playing(act));
		assertTrue(source(act), source(act).matches(".*begin=\\d{4}-\\d\\d-\\d\\d-00:00:00&end=\\d{4}-\\d\\d-\\d\\d-02:00:00"));
		assertEquals(View.VISIBLE, act.btnLivePlay.getVisibility());
		act.btnLivePlay.performClick();
		Host.waitFor(() -> !source(act).contains("begin=") && playing(act));

		// tomorrow's last programme is reserved, then the reservation is cancelled
		final BaseFragment tomorrow = tab(act, 4);
		Host.waitFor(() -> rows(tomorrow, R.id.listView) == 8);
		int before = server.table("reserves").size();
		row(tomorrow, R.id.listView, 7).findViewById(R.id.btn_play).performClick();
		Host.waitFor(() -> server.table("reserves").size() == before + 1);
		Host.waitFor(() -> "已预约".equals(((TextView) row(tomorrow, R.id.listView, 7).findViewById(R.id.btn_play)).getText()));
		assertTrue(server.table("reserves").toString().contains("晚间综艺"));
		row(tomorrow, R.id.listView, 7).findViewById(R.id.btn_play).performClick();
		Host.waitFor(() -> server.table("reserves").size() == before);
	}

	/**
	 * Jobs 19, 23, 22: an album plays its first episode, the next one by the arrow, downloads the third through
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
		for (long end = System.currentTimeMillis() + 10000; add == null && System.currentTimeMillis() < end;) {
			Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
			Intent i = shadowOf(app).getNextStartedService();
			add = "smc.ng.downloader.add".equals(i.getAction()) ? i : null;
		}
		assertNotNull("no download queued", add);
		final Downloader d = (Downloader) add.getSerializableExtra("data");
		assertEquals("都市情缘 都市情缘 第3集集", d.getLabel());
		Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1);
		Host.waitFor(() -> DownloadHelper.getInstance().isFinished(d.getResourceUrl()) != null);
		// the episode played last is logged as a video (12 becomes 1)
		album.pause().stop().destroy();
		Host.waitFor(() -> logged("1102", "1"));

		// My › downloads (the My tab inside the main tabs)
		Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityController<MyActivity> my = Robolectric.buildActivity(MyActivity.class);
		shadowOf(my.get()).setParent(tabs);
		my.setup();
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
		Host.waitFor(() -> {
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && PayActivity.class.getName().equals(i.getComponent().getClassName());
		});
		Robolectric.buildActivity(PayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
				.findViewById(R.id.close).performClick();
		Host.waitFor(() -> unpaid.isFinishing());
		assertEquals("", source(unpaid));

		server.markPaid("13012340011");
		PlayerManager.play(list, 1, 1006, 1, 102);
		final VideoPlayerActivity paid = player();
		Host.waitFor(() -> playing(paid));
		assertTrue(source(paid), source(paid).contains("/files/video/1006_"));
	}

	/** Job 20: an original video (from a community post) and a gathered one play with their info and related tabs. */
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

	/** Job 39: a video from the game center's video tab plays with its game in the bar below. */
	@Test
	public void gameVideoPlaysWithItsGame() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GameCenterSdk.getInstance().enterGameCenter(host, "游戏中心");
		Intent i = shadowOf(app).getNextStartedActivity();
		while (i != null && !MainTabFragmentActivity.class.getName().equals(i.getComponent().getClassName())) {
			i = shadowOf(app).getNextStartedActivity();
		}
		final MainTabFragmentActivity games = Robolectric.buildActivity(MainTabFragmentActivity.class, i).setup().get();
		final ListView videos = (ListView) games.findViewById(R.id.video_listview);
		Host.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > 3);
		shadowOf(app).clearNextStartedActivities();
		int at = videos.getHeaderViewsCount();
		videos.performItemClick(videos.getAdapter().getView(at, null, videos), at, at);
		final VideoPlayerActivity act = player();
		Host.waitFor(() -> act.videoInfo != null && playing(act));
		assertEquals("城市追击", act.getTitle().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ly_welcome_h).getVisibility());
		assertEquals("星际远征", ((TextView) act.findViewById(R.id.ly_welcome_h).findViewById(R.id.video_title)).getText()
				.toString());
	}
}
