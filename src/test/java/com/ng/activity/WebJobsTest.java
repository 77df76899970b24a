/*
 * Drives the article, gathered-news, topic, browser, gallery, comment-list and picture screens
 * under Robolectric, and checks both the views and the rows ContentServer keeps in its tables.
 * Each screen is started from the intent that an earlier screen or PlayerManager queued. Each test
 * boots through Host.boot and starts ContentServer in @Before, and tests that post comments or
 * favorites log in first through AccountManager. The helpers form one path: openFromNews taps a
 * row found by row and texts, next turns the queued intent into a set-up activity, and count and
 * find read server tables under the server's lock to confirm what a tap sent.
 */
package com.ng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.ng.Host;
import com.ng.activity.bbs.BbsActivity;
import com.ng.activity.home.NewsActivity;
import com.ng.activity.web.ArticleActivity;
import com.ng.activity.web.GatherArticleActivity;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.web.BrowserActivity;
import com.ng.activity.web.JSUtils;
import com.ng.activity.web.TopicActivity;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.DBHelper;
import com.ng.data.manager.PlayerManager;
import com.ng.downloader.core.UpdateService;
import com.ng.util.Listener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.ql.views.ImageView.QLMutilTouchImageView;
import org.ql.views.listview.QLXListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** Articles and gathered news, the topic page and browser, gallery, comments, picture view, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	static Application app;
	static ContentServer server;

	@Before
	public void boot() {
		app = Host.boot();
		server = ContentServer.start();
	}

	/** The user logged in here and the favorites stay in the app's database singleton: close it for the next test. */
	@After
	public void closeDb() {
		DBHelper.getInstance().getSQLiteHelper().close();
	}

	static void login() throws Exception {
		// A one-element array, so the anonymous listener can set the flag that Host.waitFor then
		// reads.
		final boolean[] done = { false };
		// Logs in with this account, the encoded password string as given and 2, the value
		// AccountJobsTest also passes and reads back as the account type of a phone login; the
		// listener only raises the flag, so a failed login shows up in later server checks, not
		// here.
		AccountManager.getInstance().login(app, "13012345678", "4QqnMZn3Vlg+UvFS2j+HGu==", 2, new Listener<ResultInfo, UserInfo>() {
			@Override
			public void onCallBack(ResultInfo status, UserInfo reply) {
				done[0] = true;
			}
		});
		Host.waitFor(() -> done[0]);
	}

	/** The screen the last startActivity opened, built and shown. */
	static <T extends Activity> ActivityController<T> next(Class<T> c) {
		// Consumes the head of the started-activity queue, so a second call for the same click
		// returns the following intent or null.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started", i);
		// Matches the component's class name exactly, so a different screen fails here rather than
		// later.
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup runs the activity through create, start and resume with the intent it was started
		// with, so its extras are the ones the earlier screen put in.
		return Robolectric.buildActivity(c, i).setup();
	}

	static String texts(View v) {
		// A TextView contributes its text and a bar; any other view contributes a String tag, such
		// as a picture URL, then its children's texts in child order, so a group holding a
		// TextView showing A followed by an ImageView tagged /h5001.png gives "A|/h5001.png|".
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder(v.getTag() instanceof String ? v.getTag() + "|" : "");
		if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) b.append(texts(((ViewGroup) v).getChildAt(k)));
		return b.toString();
	}

	/** The row of the list showing this text or picture (its view), clicked as an item when click is true. */
	static View row(ListView lv, String text, boolean click) {
		// Each position's view is built fresh through the adapter with no convertView, and
		// performItemClick still reaches the list's listener with that position and id.
		ListAdapter a = lv.getAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			View v = a.getView(p, null, lv);
			if (texts(v).contains(text)) {
				if (click) lv.performItemClick(v, p, a.getItemId(p));
				return v;
			}
		}
		// An AssertionError, so pictureOfCommunityPostLoadsZoomsWithTitle can catch it while
		// polling for the row to arrive.
		throw new AssertionError("no row " + text + " in " + a.getCount());
	}

	/** Opens a row of the news/community list (section 4024), as a user taps it. */
	static void openFromNews(String name) throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView lv = (ListView) news.findViewById(R.id.listView);
		// More than two rows means the list has been filled from the server; clicking earlier
		// could miss the row.
		Host.waitFor(() -> lv.getAdapter().getCount() > 2);
		row(lv, name, true);
	}

	static JsonObject find(String table, String field, String value) {
		// Holds the server's monitor while walking the table, the same lock this class takes when
		// it adds rows, so rows added under that lock cannot come in mid-iteration.
		synchronized (server) {
			for (JsonElement e : server.table(table)) {
				JsonObject o = e.getAsJsonObject();
				// Values are compared as strings, so a numeric contentId of 5001 matches "5001";
				// rows without the field are skipped, the first match wins, and null means none.
				if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
			}
		}
		return null;
	}

	static int count(String table, String field, String value) {
		int n = 0;
		synchronized (server) {
			for (JsonElement e : server.table(table)) {
				JsonObject o = e.getAsJsonObject();
				// Same matching rule as find, but every matching row is counted.
				if (o.has(field) && o.get(field).getAsString().equals(value)) n++;
			}
		}
		return n;
	}

	static String page(Activity a) throws Exception {
		// The rendered page is read back as UTF-8 from article.html in the activity's files
		// directory.
		return new String(Files.readAllBytes(new File(a.getFilesDir(), "article.html").toPath()), StandardCharsets.UTF_8);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main looper, so toasts, tags and started intents
		// are in place before the next assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void articleFromNewsListCommentVoteFavoriteShareAndViewLog() throws Exception {
		login();
		// The row is found by its picture URL tag, which texts includes.
		openFromNews("/h5001.png");
		ActivityController<ArticleActivity> c = next(ArticleActivity.class);
		ArticleActivity a = c.get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		// The page is read only once the WebView's last loaded URL ends with /article.html.
		Host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/article.html"));
		String html = page(a);
		assertTrue(html.contains("<h1>本地新闻速递</h1>"));
		assertTrue(html.contains("<p>今天本市天气晴朗，交通顺畅。</p>"));
		assertTrue(html.contains("2024-01-02") && html.contains("本地片库"));

		// Counted before posting, so the check afterwards allows for comments already in the
		// table.
		int before = count("comments", "contentId", "5001");
		// Sending with the box still empty only raises the fill-in toast.
		click(a, R.id.btn_comment_send);
		assertEquals("请认真填写评论内容！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.btn_comment)).setText("说得好");
		// btn_up before sending stores the comment with diggType 1; in the gallery test btn_down
		// gives 2.
		click(a, R.id.btn_up);
		click(a, R.id.btn_comment_send);
		Host.waitFor(() -> count("comments", "content", "说得好") == 1);
		assertEquals(before + 1, count("comments", "contentId", "5001"));
		assertEquals(1, find("comments", "content", "说得好").get("diggType").getAsInt());

		click(a, R.id.btn_comment_sina);
		assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("SinaWeiboOauthActivity"));
		click(a, R.id.btn_comment_list);
		Intent list = shadowOf(app).getNextStartedActivity();
		// The comment list is opened with the article's id and title as extras.
		assertEquals(5001, list.getIntExtra("contentId", 0));
		assertEquals("本地新闻速递", list.getStringExtra("contentName"));
		click(a, R.id.btn_share);
		assertNotNull(shadowOf(app).getNextStartedActivity().getSerializableExtra("shareContent"));

		click(a, R.id.btn_collection);
		Host.waitFor(() -> count("favorites", "contentId", "5001") == 1);
		// The favorite button's tag becomes Boolean.TRUE once the favorite is in.
		Host.waitFor(() -> Boolean.TRUE.equals(a.findViewById(R.id.btn_collection).getTag()));
		int logs = count("logs", "contentId", "5001");
		// Tearing the screen down through destroy is what adds one view log for this content.
		c.pause().stop().destroy();
		Host.waitFor(() -> count("logs", "contentId", "5001") == logs + 1);

		// Opened again, it shows the favorite; back leaves with one view log.
		ActivityController<ArticleActivity> c2 = Robolectric.buildActivity(ArticleActivity.class, a.getIntent()).setup();
		// Read straight after setup with no wait, so the favorite state is there as soon as the
		// screen is created from the same intent.
		assertEquals(Boolean.TRUE, c2.get().findViewById(R.id.btn_collection).getTag());
		click(c2.get(), R.id.btn_back);
		assertTrue(c2.get().isFinishing());
		c2.pause().stop().destroy();
		// Back only finishes the activity; the second log comes once the controller destroys it,
		// bringing the count to logs + 2.
		Host.waitFor(() -> count("logs", "contentId", "5001") == logs + 2);
	}

	@Test
	public void gatheredNewsFromNewsList() throws Exception {
		// /h8001.png tags the gathered-news row, which opens GatherArticleActivity instead of
		// ArticleActivity.
		openFromNews("/h8001.png");
		GatherArticleActivity a = next(GatherArticleActivity.class).get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		Host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/article.html"));
		assertTrue(page(a).contains("<div class=\"content\"><p>这是一则采集的新闻。</p></div>"));
	}

	static boolean go(WebView w, String url) {
		// Calls the client's shouldOverrideUrlLoading directly, as if the page had followed a
		// link; whatever it starts is read from the application shadow.
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	static String url(WebView w) {
		// String.valueOf turns a null last URL into "null", so equals and endsWith checks fail
		// instead of throwing.
		return String.valueOf(shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void topicBrowserJsBridgeLinksAndApkDownload() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// With 3 and id 3001 (and a last argument of 30) the call opens TopicActivity, which loads
		// ContentServer's topic page for 3001.
		PlayerManager.play(news, 3, 3001, 0, 30);
		TopicActivity t = next(TopicActivity.class).get();
		WebView tw = (WebView) t.findViewById(R.id.webView);
		Host.waitFor(() -> url(tw).equals(ContentServer.BASE + "/files/topic/3001.html"));
		// A videoplayer.local link is turned into a VideoPlayerActivity intent that carries the id
		// from its query, 1001 here.
		go(tw, "http://videoplayer.local/play?type=video&id=1001");
		Intent v = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), v.getComponent().getClassName());
		assertEquals(1001, v.getIntExtra("videoId", 0));

		openFromNews("/h11001.png");
		ActivityController<BrowserActivity> bc = next(BrowserActivity.class);
		BrowserActivity b = bc.get();
		WebView w = (WebView) b.findViewById(R.id.webView);
		// Opened from the advert row, the browser loads the page for id 11001 at once.
		assertEquals(ContentServer.BASE + "/files/ad/11001.html", url(w));
		// The title bar follows the chrome client's onReceivedTitle.
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "推广活动");
		assertEquals("推广活动", ((TextView) b.findViewById(R.id.tv_title)).getText().toString());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the failed load shows the no-data mask.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "offline", url(w));
		View mask = b.findViewById(R.id.mask_nodata);
		assertEquals(View.VISIBLE, mask.getVisibility());
		// Reload count taken before the two retry actions below.
		int reloads = shadowOf(w).getReloadInvocations();
		// A touch on the mask hides it, and together with the title-right button it adds exactly
		// two reload calls.
		mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.INVISIBLE, mask.getVisibility());
		click(b, R.id.btn_title_right);
		assertEquals(reloads + 2, shadowOf(w).getReloadInvocations());

		// The bridge registered under SmcAndroid is taken from the shadow and called as page
		// script would call it.
		JSUtils js = (JSUtils) shadowOf(w).getJavascriptInterface("SmcAndroid");
		js.play(1, 1002, 0);
		v = shadowOf(app).getNextStartedActivity();
		assertEquals(1002, v.getIntExtra("videoId", 0));
		// The video intent carries section 4024, that of the news list the browser was opened
		// from.
		assertEquals(4024, v.getIntExtra("sectionId", 0));
		js.playSimpleVideo("片花", ContentServer.BASE + "/files/video/1.mp4", 1, 1, 0);
		assertEquals(ContentServer.BASE + "/files/video/1.mp4", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		// playSection passes its first argument on as parentSectionID.
		js.playSection(10, true);
		assertEquals(10, shadowOf(app).getNextStartedActivity().getIntExtra("parentSectionID", 0));
		// The reply goes back to the named script callback as a javascript: URL loaded into the
		// WebView.
		js.request(ContentServer.BASE + "/pms-service/section/section_detail?id=10", "onData");
		Host.waitFor(() -> url(w).startsWith("javascript:onData('"));
		// The payload is Base64 text between the 19-character prefix "javascript:onData('" and the
		// 2-character "')" at the end; decoded as UTF-8 it must contain 电影.
		String b64 = url(w).substring(19, url(w).length() - 2);
		assertTrue(new String(java.util.Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).contains("电影"));

		while (shadowOf(app).getNextStartedService() != null);
		// The line above emptied the started-service queue, so the service this APK link starts is
		// the next one read.
		go(w, ContentServer.BASE + "/files/app/game.apk");
		Intent d = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), d.getComponent().getClassName());
		// The download runs in an UpdateService built from that intent, started with start id 1.
		Robolectric.buildService(UpdateService.class, d).create().startCommand(0, 1);
		File apk = new File(Environment.getExternalStorageDirectory(), "Yuetv_download/game.apk");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(apk.length() > 0);
		// The notification is looked up by the id the intent carried, -1 when absent.
		assertNotNull(shadowOf(nm).getNotification(d.getIntExtra("notification_id", -1)));
		// with no card the download fails and says so; a restart by the system brings no intent
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		UpdateService again = Robolectric.buildService(UpdateService.class, d).create().startCommand(0, 2).get();
		Host.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Start id 3 with a null intent; the test needs only that this call returns.
		again.onStartCommand(null, 0, 3);
		click(b, R.id.btn_title_close);
		assertTrue(b.isFinishing());
	}

	@Test
	public void galleryPagesZoomBarsCommentVoteFavorite() throws Exception {
		login();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// Type 6 with id 6001 opens GalleryActivity.
		PlayerManager.play(news, 6, 6001, 0);
		ActivityController<GalleryActivity> gc = next(GalleryActivity.class);
		GalleryActivity g = gc.get();
		ViewPager vp = (ViewPager) g.findViewById(R.id.viewPager);
		Host.waitFor(() -> vp.getAdapter().getCount() == 3);
		assertEquals("城市风光", ((TextView) g.findViewById(R.id.tv_title)).getText().toString());
		TextSwitcher info = (TextSwitcher) g.findViewById(R.id.tv_pageinfo);
		// texts joins both children of the switcher, so the check passes whichever child shows the
		// counter.
		assertTrue(texts(info).contains("1 / 3"));
		vp.setCurrentItem(1);
		// Page index 1 updates the counter to "2 / 3" and the caption to that picture's detail.
		Host.waitFor(() -> texts(info).contains("2 / 3"));
		assertEquals("午后的公园", ((TextView) g.findViewById(R.id.tv_detail)).getText().toString());
		// Each page's image view is tagged with its picture URL, which is how the second page's
		// view is found.
		QLMutilTouchImageView iv = (QLMutilTouchImageView) vp.findViewWithTag(ContentServer.BASE + "/files/pic/g60012_480x320.png");
		// Waits until the drawable is 480 pixels wide before taking the scale to compare against.
		Host.waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() == 480);
		float before = scale(iv);
		// Two taps 100 ms apart at one point form a double tap, which must raise the image's X
		// scale.
		tap(iv, 0);
		tap(iv, 100);
		assertTrue(scale(iv) > before);

		View top = g.findViewById(R.id.rl_top);
		Host.waitFor(() -> top.getVisibility() == View.VISIBLE);
		// A tap on the activity at (100, 300) hides the top bar, and a second brings it back.
		tap(g, 0);
		Host.waitFor(() -> top.getVisibility() == View.GONE);
		tap(g, 0);
		Host.waitFor(() -> top.getVisibility() == View.VISIBLE);

		((EditText) g.findViewById(R.id.btn_comment)).setText("很美的图");
		// btn_down before sending stores diggType 2.
		click(g, R.id.btn_down);
		click(g, R.id.btn_comment_send);
		Host.waitFor(() -> count("comments", "content", "很美的图") == 1);
		JsonObject c = find("comments", "content", "很美的图");
		assertEquals(6001, c.get("contentId").getAsInt());
		assertEquals(2, c.get("diggType").getAsInt());
		// the comment is listed in the gallery's comment list
		click(g, R.id.btn_comment_list);
		QLXListView list = (QLXListView) next(CommentActivity.class).get().findViewById(R.id.xListView);
		// Position 1 holds the newest comment, as rows leaves out the first and last positions.
		Host.waitFor(() -> rows(list) > 0 && texts(list.getAdapter().getView(1, null, list)).contains("很美的图|"));
		click(g, R.id.btn_share);
		assertNotNull(shadowOf(app).getNextStartedActivity().getSerializableExtra("shareContent"));
		click(g, R.id.btn_collection);
		Host.waitFor(() -> count("favorites", "contentId", "6001") == 1);
		Host.waitFor(() -> Boolean.TRUE.equals(g.findViewById(R.id.btn_collection).getTag()));
		int logs = count("logs", "contentId", "6001");
		click(g, R.id.btn_back);
		gc.pause().stop().destroy();
		Host.waitFor(() -> count("logs", "contentId", "6001") == logs + 1);
	}

	static float scale(ImageView iv) {
		// Matrix values are row-major, so index 0 is Matrix.MSCALE_X.
		float[] m = new float[9];
		iv.getImageMatrix().getValues(m);
		return m[0];
	}

	static void tap(View v, long at) {
		// DOWN at time at and UP 40 ms later at (100, 100) in the view's coordinates; two calls
		// 100 ms apart make a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static void tap(Activity a, long at) {
		// The same tap dispatched through the activity at (100, 300), reaching whatever view the
		// window has there.
		a.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void commentsNewestFirstPagedAndPosted() throws Exception {
		// Twenty comments for content 5002, ids 901 to 920 with texts 评论1 to 评论20, added under the
		// server's lock.
		synchronized (server) {
			for (int k = 1; k <= 20; k++) {
				JsonObject o = new JsonObject();
				o.addProperty("id", 900 + k);
				o.addProperty("contentId", 5002);
				o.addProperty("contentType", 5);
				o.addProperty("nickname", "读者" + k);
				o.addProperty("content", "评论" + k);
				o.addProperty("diggType", 0);
				o.addProperty("createTime", "2024-01-05 10:00:00");
				server.table("comments").add(o);
			}
		}
		login();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// Type 5 with id 5002 opens ArticleActivity.
		PlayerManager.play(news, 5, 5002, 0);
		ArticleActivity a = next(ArticleActivity.class).get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		Host.waitFor(() -> url(web).endsWith("/article.html"));
		click(a, R.id.btn_comment_list);
		CommentActivity c = next(CommentActivity.class).get();
		QLXListView lv = (QLXListView) c.findViewById(R.id.xListView);
		// The first load shows 18 of the 20 comments.
		Host.waitFor(() -> rows(lv) == 18);
		// Newest first: 评论20, added last, is at position 1.
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).contains("评论20|"));
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// Clicking the footer loads the rest, so all 20 are listed with 评论1 at position 20 and the
		// footer content hidden.
		footer.performClick();
		Host.waitFor(() -> rows(lv) == 20);
		assertTrue(texts(lv.getAdapter().getView(20, null, lv)).contains("评论1|"));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		((EditText) c.findViewById(R.id.et_comment)).setText("我来评论");
		click(c, R.id.btn_up);
		click(c, R.id.btn_comment_send);
		Host.waitFor(() -> count("comments", "content", "我来评论") == 1);
		assertEquals(1, find("comments", "content", "我来评论").get("diggType").getAsInt());
		// A refresh reloads from the first page: the new comment comes first and the list holds 18
		// rows again.
		lv.startRefresh();
		Host.waitFor(() -> texts(lv.getAdapter().getView(1, null, lv)).contains("我来评论|"));
		assertEquals(18, rows(lv));
	}

	static int rows(ListView lv) {
		// The first and last adapter positions are not comments, since the tests read the newest
		// at position 1 and the footer at count - 1; 20 items give 18 comments.
		return lv.getAdapter().getCount() - 2;
	}

	@Test
	public void pictureOfCommunityPostLoadsZoomsWithTitle() throws Exception {
		openFromNews("/h13001.png");
		BbsActivity bbs = next(BbsActivity.class).get();
		ListView lv = (ListView) bbs.findViewById(R.id.listView);
		// row throws while the post is not yet listed, so the poll maps that to false and tries
		// again.
		Host.waitFor(() -> {
			try {
				return row(lv, "公园里的花开了", false) != null;
			} catch (AssertionError e) {
				return false;
			}
		});
		// The mask button inside the post's row opens the picture screen.
		row(lv, "公园里的花开了", false).findViewById(R.id.btn_mask).performClick();
		ImageScanActivity s = next(ImageScanActivity.class).get();
		assertEquals(s.getString(R.string.title_activity_imagescan), ((TextView) s.findViewById(R.id.title)).getText().toString());
		QLMutilTouchImageView iv = (QLMutilTouchImageView) s.findViewById(R.id.imagescan);
		// Waits for the 320-pixel-wide bitmap before comparing scales, and then a double tap must
		// zoom in.
		Host.waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() == 320);
		float before = scale(iv);
		tap(iv, 0);
		tap(iv, 100);
		assertTrue(scale(iv) > before);
	}
}
