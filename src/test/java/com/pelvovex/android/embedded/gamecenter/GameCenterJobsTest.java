/*
 * Exercises the embedded game center through its screens and its download provider, against the
 * game API served by ContentServer and GameApi. startServer applies the SDK settings and, because
 * each test gets a new application, empties the static maps and nulls cached singletons so no
 * state carries over. waitFor advances the main looper's clock in 50 ms steps while background
 * HTTP runs on real threads, for up to 15 s. Helpers reach rows through the
 * HeaderViewListAdapter's wrapped adapter, send touch events for taps and pulls, and consume
 * started intents so each start is checked once.
 */
package com.pelvovex.android.embedded.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.cache.LdSharedPreferences;
import com.pelvovex.android.embedded.gamecenter.db.PackageCodeDB;
import com.pelvovex.android.embedded.gamecenter.db.PackageCodeInfoDao;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.ui.DownloadAgreement;
import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.embedded.gamecenter.provider.downloads.DownloadService;
import com.pelvovex.android.embedded.gamecenter.ui.DataDetailActivity;
import com.pelvovex.android.embedded.gamecenter.ui.EventDetailActivity;
import com.pelvovex.android.embedded.gamecenter.ui.GameDetailFragmentActivity;
import com.pelvovex.android.embedded.gamecenter.ui.GamePictureActivity;
import com.pelvovex.android.embedded.gamecenter.view.ChildViewPager;
import com.pelvovex.android.embedded.gamecenter.ui.MainTabFragmentActivity;
import com.pelvovex.android.embedded.gamecenter.web.GiftPackage;
import com.pelvovex.android.framework.component.pulldownlistview.RefreshListView;
import com.pelvovex.android.framework.util.http.AsyncHttpClient;
import com.pelvovex.android.framework.util.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.ContentServer;
import stub.server.GameApi;

/** Game center jobs through its screens, against the game API on 127.0.0.1:7070, with the host's SDK settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameCenterApplication.class)
public class GameCenterJobsTest {
	protected Application app;

	@Before
	public void startServer() throws Exception {
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		// what the host application (MyApplication) sets
		GameCenterSdkSettings s = new GameCenterSdkSettings();
		s.setAppId("YOUR_APP_ID");
		s.setChannelId("2002");
		s.setAppKey("YOUR_APP_KEY");
		// With the agreement setting on, opening the game center starts DownloadAgreement until it
		// is accepted.
		s.setShowDownloadAgreement(true);
		s.setVideoPlayerActivity("com.ng.activity.player.VideoPlayerActivity");
		GameCenterSdk.getInstance().setSettings(s);
		// Mounted external storage, so downloads have an external files directory to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// singletons of the previous test's application
		GameCenterApplication.downloadMap.clear();
		GameCenterApplication.mapping.clear();
		GameCenterApplication.downloadingMap.clear();
		// Static fields take a null target; mDownloadManager is an instance field, so the SDK
		// singleton is passed.
		clear(LdSharedPreferences.class, "instance", null);
		clear(PackageCodeInfoDao.class, "instance", null);
		clear(PackageCodeDB.class, "mDBInstance", null);
		clear(GameCenterSdk.class, "mDownloadManager", GameCenterSdk.getInstance());
	}

	private static void clear(Class<?> c, String field, Object on) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(on, null);
	}

	/** Runs the main looper (and its clock) until the condition holds; background HTTP runs for real. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline of 15 s; each round idles the looper for 50 ms of its clock, checks
		// the condition, then sleeps 10 ms to let real threads progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(10);
		}
		// Reaching the deadline fails the test instead of returning.
		throw new AssertionError("timed out");
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		// A null intent means nothing was started; the class check catches a start of the wrong
		// screen.
		assertNotNull("no activity started", intent);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the game center as the host's entry does; returns the tab screen. */
	protected MainTabFragmentActivity openGameCenter() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The host activity exists only to start the game center from; the tab screen is built
		// from the intent it queues.
		GameCenterSdk.getInstance().enterGameCenter(host, "游戏中心");
		return start(MainTabFragmentActivity.class, nextStarted());
	}

	protected static RefreshListView list(Activity a, int id) {
		return (RefreshListView) a.findViewById(id);
	}

	/** The row view of a game (the adapters keep one view per position and rebind it). */
	protected static View row(ListView lv, int index) {
		// Index counts in the wrapped adapter, so the list's header rows are not included.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(index, null, lv);
	}

	protected static Button rowButton(ListView lv, int index) {
		return (Button) row(lv, index).findViewById(R.id.game_download_button);
	}

	protected static int games(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at (10,10) 50 ms apart, then an idle so the click work queued by the UP
		// runs.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static GameInfo gameAt(ListView lv, int index) {
		return (GameInfo) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(index);
	}

	protected static GiftPackage bridge(WebView web) {
		// The object the page registered under the name GiftPackage.
		return (GiftPackage) shadowOf(web).getJavascriptInterface("GiftPackage");
	}

	protected void acceptAgreement() {
		Intent i = nextStarted();
		DownloadAgreement d = start(DownloadAgreement.class, i);
		// Accepting the agreement finishes its screen.
		d.findViewById(R.id.btn_agreement_yes).performClick();
		assertTrue(d.isFinishing());
	}

	protected static File[] downloads(Application app) {
		File[] f = app.getExternalFilesDir("gamecenter_download").listFiles();
		// listFiles gives null when the directory cannot be listed; an empty array is returned
		// then.
		return f == null ? new File[0] : f;
	}

	/** A download thread of the game center's DownloadService is running. */
	private static boolean downloading() {
		// Matches every live thread by class-name suffix.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("DownloadService$DownloadThread"));
	}

	protected static void assertNoActivity(Intent i) {
		// The message is the class name of any unexpected start, so a failure shows what was
		// started.
		assertNull(i == null ? null : i.getComponent().getClassName(), i);
	}

	/** Tabs list games from the API, page on "more", refresh on pull; the focus header opens its targets. */
	@Test
	public void gameTabsPageRefreshAndOpenFocusTargets() throws Exception {
		final MainTabFragmentActivity main = openGameCenter();
		// The first open of the game center starts the agreement screen.
		assertEquals(DownloadAgreement.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("游戏中心", text(main, R.id.title_bar));
		final RefreshListView rec = list(main, R.id.recommendation_listview);
		// All four tabs load a first page of 10 games.
		waitFor(() -> games(rec) == 10 && games(list(main, R.id.newest_listview)) == 10
				&& games(list(main, R.id.hottest_listview)) == 10 && games(list(main, R.id.video_listview)) == 10);
		assertEquals("星际远征", ((TextView) row(rec, 0).findViewById(R.id.game_name)).getText().toString());
		assertEquals("下载", rowButton(rec, 0).getText().toString());
		// hottest is ordered by download count
		GameInfo top = gameAt(list(main, R.id.hottest_listview), 0), next = gameAt(list(main, R.id.hottest_listview), 1);
		assertTrue(top.getDownloadTimes() >= next.getDownloadTimes());

		// The loop runs for 20 and 23 and stops at 26: the first footer click brings the list to
		// 20, the second to 23, a short last page.
		for (int more = 20; more <= 23; more += 3) {
			clickFooter(rec);
			final int n = more;
			waitFor(() -> games(rec) == n);
		}
		// one header (carousel + three images) however many pages came in
		View header = main.findViewById(R.id.focus_viewpager);
		// The container three levels above the focus pager has one child, so paging does not add
		// headers.
		assertEquals(1, ((android.view.ViewGroup) header.getParent().getParent().getParent()).getChildCount());

		// The pull reloads the first page, bringing the list back to 10.
		pull(rec);
		waitFor(() -> games(rec) == 10);

		// carousel page 0 is a game (type 1): its detail opens (back on page 0, which the 3 s auto-switch may have left)
		((android.support.v4.view.ViewPager) main.findViewById(R.id.focus_viewpager)).setCurrentItem(0);
		tap(main.findViewById(R.id.focus_viewpager));
		Intent detail = nextStarted();
		assertEquals("com.pelvovex.android.embedded.gamecenter.ui.GameDetailFragmentActivity", detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("gameid"));
		// the first fixed image is a gift package (type 4): its page opens, and a fetched code is shown again
		main.findViewById(R.id.image_3).performClick();
		EventDetailActivity gift = start(EventDetailActivity.class, nextStarted());
		WebView web = (WebView) gift.findViewById(R.id.eventdetail_web);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/api_game/page/gift/101"));
		// Once a code is saved through the bridge, rerunning onPageFinished makes the client load
		// a javascript URL with fetched true and that code.
		bridge(web).saveCode("101", "CODE-101");
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:setFetched(true,'CODE-101')", shadowOf(web).getLastLoadedUrl());
	}

	/** A game's detail shows intro and screenshots (viewer), data pages and gift pages with the gift-code bridge. */
	@Test
	public void gameDetailIntroScreenshotsDataAndGifts() throws Exception {
		MainTabFragmentActivity main = openGameCenter();
		nextStarted();
		final RefreshListView rec = list(main, R.id.recommendation_listview);
		waitFor(() -> games(rec) == 10);
		// Position 3 in the list is wrapped index 1, as two header rows come first.
		rec.performItemClick(row(rec, 1), 3, 3);
		final GameDetailFragmentActivity d = start(GameDetailFragmentActivity.class, nextStarted());
		waitFor(() -> "水果消消乐".equals(text(d, R.id.gamedetail_name)) && "《水果消消乐》是一款休闲游戏。".equals(text(d, R.id.intro_text)));
		assertEquals("水果消消乐工作室", text(d, R.id.intro_developers));
		assertEquals("400-800-0002", text(d, R.id.intro_phone));
		assertTrue(text(d, R.id.gamedetail_info).startsWith("休闲　256."));

		ChildViewPager shots = (ChildViewPager) d.findViewById(R.id.intro_screentshot_viewpager);
		// The intro shows three screenshots; tapping them opens the viewer with the same three.
		assertEquals(3, shots.getAdapter().getCount());
		tap(shots);
		GamePictureActivity pictures = start(GamePictureActivity.class, nextStarted());
		assertEquals(3, ((ViewPager) pictures.findViewById(R.id.guidePages)).getAdapter().getCount());

		GridView guess = (GridView) d.findViewById(R.id.intro_guess);
		// The first guess item opens game 3.
		guess.performItemClick(null, 0, 0);
		assertEquals("3", nextStarted().getStringExtra("gameid"));

		ListView news = (ListView) d.findViewById(R.id.data_news);
		assertEquals(2, news.getAdapter().getCount());
		// Data item 1 opens article 22, titled 新闻2.
		news.performItemClick(null, 1, 1);
		DataDetailActivity article = start(DataDetailActivity.class, nextStarted());
		assertTrue(shadowOf((WebView) article.findViewById(R.id.datadetail_web)).getLastLoadedUrl().endsWith("/api_game/page/news/22"));
		assertEquals("水果消消乐新闻2", text(article, R.id.datadetail_title));

		ListView gifts = (ListView) d.findViewById(R.id.event_listview);
		assertEquals(2, gifts.getAdapter().getCount());
		gifts.performItemClick(null, 0, 0);
		EventDetailActivity gift = start(EventDetailActivity.class, nextStarted());
		assertEquals("水果消消乐新手礼包", text(gift, R.id.eventdetail_title));
		WebView web = (WebView) gift.findViewById(R.id.eventdetail_web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.endsWith("/api_game/page/gift/201"));
		// Before any code is saved, onPageFinished passes false and an empty code.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("javascript:setFetched(false,'')", shadowOf(web).getLastLoadedUrl());
		bridge(web).saveCode("201", "GIFT-201");
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("javascript:setFetched(true,'GIFT-201')", shadowOf(web).getLastLoadedUrl());
	}

	/** The agreement shows once; Download/Cancel/Pause/Resume/Install/Open drive a real download, with progress in list and detail. */
	@Test
	public void downloadAgreementThenCancelPauseResumeInstallOpen() throws Exception {
		MainTabFragmentActivity main = openGameCenter();
		final RefreshListView rec = list(main, R.id.recommendation_listview);
		waitFor(() -> games(rec) == 10);
		assertEquals(DownloadAgreement.class.getName(), nextStarted().getComponent().getClassName());
		// The first download tap, with the agreement still pending, only asks for it; accepting
		// queues nothing.
		rowButton(rec, 0).performClick();
		acceptAgreement();
		assertEquals(0, GameCenterApplication.downloadMap.size());
		// Reopening the game center no longer starts the agreement.
		openGameCenter();
		assertNoActivity(nextStarted());

		// waiting (no download service yet): Cancel brings Download back
		rowButton(rec, 0).performClick();
		waitFor(() -> "取消".equals(label(rec)));
		rowButton(rec, 0).performClick();
		waitFor(() -> "下载".equals(label(rec)));

		// The service is started by hand so queued downloads run.
		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)).create().startCommand(0, 1);
		// Set before the tap so the transfer is still in progress when pause is tapped.
		GameApi.holdDownloads(true);
		rowButton(rec, 0).performClick();
		waitFor(() -> "暂停".equals(label(rec)) && progress(rec) > 0);
		rowButton(rec, 0).performClick();
		waitFor(() -> "继续".equals(label(rec)));
		// After the hold is lifted, the paused thread writes its last chunk and ends, leaving a
		// partial file.
		GameApi.holdDownloads(false);
		final File apk = downloads(app)[0];
		waitFor(() -> !downloading()); // the paused download wrote its last chunk and ended
		long partial = apk.length();
		assertTrue(partial > 0 && partial < GameApi.apkSize());
		// Another looper run neither restarts the thread nor grows the file, so pause held.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(downloading());
		assertEquals(partial, apk.length());

		// the detail shows the same paused download and resumes it
		rec.performItemClick(row(rec, 0), 2, 2);
		final GameDetailFragmentActivity d = start(GameDetailFragmentActivity.class, nextStarted());
		final Button detailButton = (Button) d.findViewById(R.id.gamedetail_btn_download);
		waitFor(() -> "继续".equals(detailButton.getText().toString()));
		// The detail shows the same paused download, with the same progress as the row.
		assertEquals(progress(rec), ((ProgressBar) d.findViewById(R.id.gamedetail_progressbar)).getProgress());
		detailButton.performClick();
		// Resuming from the detail completes the file to full size, both buttons read Install, and
		// the server records one completion for game 1.
		waitFor(() -> "安装".equals(detailButton.getText().toString()) && "安装".equals(label(rec)));
		assertEquals(GameApi.apkSize(), apk.length());
		waitFor(() -> GameApi.completions(1) == 1);

		rowButton(rec, 0).performClick();
		// Install asks the system to view the downloaded file as an APK.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());

		// once installed, the row opens the game
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game1";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// An installed package plus a launcher activity for it, then PACKAGE_ADDED; the row
		// changes to Open, which starts that package.
		shadowOf(app.getPackageManager()).installPackage(installed);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game1");
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.game1";
		ri.activityInfo.name = "com.example.game1.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game1")));
		waitFor(() -> "打开".equals(label(rec)));
		rowButton(rec, 0).performClick();
		assertEquals("com.example.game1", nextStarted().getComponent().getPackageName());
	}

	private static String label(ListView lv) {
		return rowButton(lv, 0).getText().toString();
	}

	private static int progress(ListView lv) {
		return ((ProgressBar) row(lv, 0).findViewById(R.id.game_progressbar)).getProgress();
	}

	/** A reply reaches its handler even when the garbage collector runs before the UI thread takes it. */
	@Test
	public void replyOutlivesGarbageCollection() throws Exception {
		final String[] got = new String[1];
		RequestHandle h = new AsyncHttpClient().get(GameCenterSdk.getInstance().getGAMEDETAIL_URL() + "?gameid=2",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						got[0] = content;
					}
				});
		// Waits with no looper run until the background request is finished, so its reply waits
		// for the UI thread while the GC runs.
		for (long end = System.currentTimeMillis() + 15000; !h.isFinished() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		WeakReference<Object> probe = new WeakReference<Object>(new Object());
		// Collects until a weakly held fresh object is cleared, which shows at least one
		// collection ran.
		while (probe.get() != null) {
			System.gc();
		}
		// Only now is the main looper run, so the reply is handed over after the collection.
		waitFor(() -> got[0] != null);
		assertTrue(got[0], got[0].contains("水果消消乐"));
	}

	/** Download rows: pause takes waiting or running ones, resume only paused ones, a finished one stays, deleted ones drop out. */
	@Test
	public void downloadStateRules() throws Exception {
		DownloadManager dm = new DownloadManager(app.getContentResolver(), app.getPackageName());
		long a = dm.enqueue(request("1")), b = dm.enqueue(request("2"));
		// Pause takes both enqueued rows to 4.
		dm.pauseDownload("1", "2");
		assertEquals("1:4 2:4", states(dm));
		// Resume moves row 1 back to 1; id 3 matches no row and changes nothing.
		dm.resumeDownload("1");
		dm.resumeDownload("3");
		assertEquals("1:1 2:4", states(dm));
		ContentValues done = new ContentValues();
		done.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
		// Row 1 is marked successful straight through the provider, so the pause that follows
		// leaves it at 8.
		app.getContentResolver().update(Uri.withAppendedPath(DownloadManager.getContentUri(), String.valueOf(a)), done, null, null);
		dm.pauseDownload("1");
		// Row 2 is marked deleted and leaves both the visible list and the query by its id.
		dm.markRowDeleted("2");
		assertEquals("1:8", states(dm));
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(b));
		assertEquals(0, c.getCount());
		c.close();
	}

	private DownloadManager.Request request(String gameId) {
		return new DownloadManager.Request(Uri.parse("http://api-one.example:7070/api_game/download?gameid=" + gameId))
				.setDestinationInExternalFilesDir(app, "gamecenter_download", "").setGameId(gameId);
	}

	private static String states(DownloadManager dm) {
		StringBuilder sb = new StringBuilder();
		// Only rows visible in the downloads UI, so deleted rows are left out.
		Cursor c = dm.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
		while (c.moveToNext()) {
			sb.append(sb.length() == 0 ? "" : " ").append(c.getString(c.getColumnIndexOrThrow("game_id"))).append(':')
					.append(c.getInt(c.getColumnIndexOrThrow("status")));
		}
		c.close();
		return sb.toString();
	}

	private static void clickFooter(ListView lv) {
		((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, twelve moves from 60 to 610 in 50 px steps, UP at 610: a 600 px drag, with
		// no looper run here, so the caller's waitFor delivers the reload.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
	}
}
