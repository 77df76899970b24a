/*
 * Checks the rules behind the article, browser, gallery and comment screens against ContentServer,
 * sharing the app, server and page helpers with WebJobsTest. add puts a JSON row into a named
 * server table. browser and route open BrowserActivity on a server page, hand a URL to
 * WebJobsTest.go, and then read which activity the app started. Each test first adds the rows it
 * needs under content ids of its own.
 */
package com.ng.activity;

import static com.ng.activity.WebJobsTest.app;
import static com.ng.activity.WebJobsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ng.Host;
import com.ng.activity.web.ArticleActivity;
import com.ng.activity.web.BrowserActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.ql.views.listview.QLXListView;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** The rules the web jobs rest on: the article body in the template, link routing, comment paging. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

	/**
	 * Reuses WebJobsTest's setup on a fresh instance, so both classes start from the same booted
	 * app and server.
	 */
	@Before
	public void boot() {
		new WebJobsTest().boot();
	}

	static void add(String table, JsonObject o) {
		ContentServer s = ContentServer.start();
		// Holds the server's own monitor while changing a table; the share test below holds the
		// same lock to keep the server from answering.
		synchronized (s) {
			s.table(table).add(o);
		}
	}

	@Test
	public void articleBodyIsDecodedIntoTheTemplateWithEachPictureCentred() throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("id", 5901);
		o.addProperty("contentType", 5);
		o.addProperty("articleName", "图文");
		o.addProperty("createTime", "2024-02-03 04:05:06");
		String body = "<p><img src=\"a.png\"></p><p>文字</p><p><img src=\"b.png\"/></p>";
		// The server carries the body as Base64 of its UTF-8 bytes; the check below expects it
		// decoded, with each img wrapped in center and spaces while the text paragraph stays
		// unchanged.
		o.addProperty("articleContent", Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8)));
		add("contents", o);
		Intent i = new Intent(app, ArticleActivity.class).putExtra("id", 5901).putExtra("contentType", 5);
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		// The article counts as shown once the WebView's URL ends with the template page
		// article.html.
		Host.waitFor(() -> WebJobsTest.url(web).endsWith("/article.html"));
		String html = WebJobsTest.page(a);
		assertTrue(html, html.contains("<div class=\"content\"><p><center> <img src=\"a.png\"> </center></p><p>文字</p><p><center> <img src=\"b.png\"/> </center></p></div>"));
		assertTrue(html.contains("<title>图文</title>") && html.contains("2024-02-03 04:05:06") && html.contains("来源：<span class=\"from\">示例传媒</span>"));
		// None of the template's placeholders may remain after filling.
		assertTrue(!html.contains("_content_") && !html.contains("_title_") && !html.contains("_from_") && !html.contains("_createTime_"));
	}

	static BrowserActivity browser() {
		Intent i = new Intent(app, BrowserActivity.class).putExtra("url", ContentServer.BASE + "/files/web/a.html");
		return Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
	}

	/**
	 * Each call opens a new browser; go must report the URL as handled, and the Intent returned is
	 * the next one the app started.
	 */
	static Intent route(String url) {
		WebView w = (WebView) browser().findViewById(R.id.webView);
		assertTrue(WebJobsTest.go(w, url));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pageLinksRouteByKind() {
		// type=pic routes to GalleryActivity with contentType 6, and type=video carries videoType
		// 1 with the id as videoId; the third call shows that parameter order does not matter.
		Intent gallery = route("http://videoplayer.local/open?type=pic&id=6002");
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(6, gallery.getIntExtra("contentType", 0));
		assertEquals(6002, gallery.getIntExtra("id", 0));
		Intent video = route("http://videoplayer.local/open?type=video&id=1003");
		assertEquals(1, video.getIntExtra("videoType", 0));
		assertEquals(1003, video.getIntExtra("videoId", 0));
		Intent idFirst = route("http://videoplayer.local/open?id=1003&type=video");
		assertEquals(1003, idFirst.getIntExtra("videoId", 0));

		WebView w = (WebView) browser().findViewById(R.id.webView);
		WebJobsTest.go(w, ContentServer.BASE + "/files/web/b.html");
		// A plain page on the same server is not routed: the same WebView loads it.
		assertEquals(ContentServer.BASE + "/files/web/b.html", WebJobsTest.url(w));

		while (shadowOf(app).getNextStartedService() != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the .APK link (upper-case extension) shows the insert-SD-card
		// toast and starts no service.
		WebJobsTest.go((WebView) browser().findViewById(R.id.webView), ContentServer.BASE + "/files/app/x.APK");
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void articleShareBeforeItsReplyAndGalleryWithoutPicturesShowNothing() throws Exception {
		Intent i = new Intent(app, ArticleActivity.class).putExtra("id", 5001).putExtra("contentType", 5);
		// the server answers nothing while its lock is held, so the article has not arrived
		synchronized (server) {
			ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
			while (shadowOf(app).getNextStartedActivity() != null);
			a.findViewById(R.id.btn_share).performClick();
			assertNull(shadowOf(app).getNextStartedActivity());
		}

		JsonObject o = new JsonObject();
		o.addProperty("id", 6990);
		o.addProperty("contentType", 6);
		o.addProperty("galleryName", "空图集");
		// An empty pictures array: the page info reads 1 / 0 and the detail text stays empty.
		o.add("pictures", new JsonArray());
		add("contents", o);
		i = new Intent(app, GalleryActivity.class).putExtra(GalleryActivity.EXTRA_ID, 6990);
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, i).setup().get();
		Host.waitFor(() -> WebJobsTest.texts(g.findViewById(R.id.tv_pageinfo)).contains("1 / 0"));
		assertEquals("", ((TextView) g.findViewById(R.id.tv_detail)).getText().toString());
	}

	/**
	 * Adds n comments for contentId with ids 2001 to 2000 + n, numbered 第1条 to 第n条.
	 */
	public static void comments(int contentId, int n) {
		for (int k = 1; k <= n; k++) {
			JsonObject o = new JsonObject();
			o.addProperty("id", 2000 + k);
			o.addProperty("contentId", contentId);
			o.addProperty("contentType", 1);
			o.addProperty("content", "第" + k + "条");
			o.addProperty("diggType", 0);
			o.addProperty("createTime", "2024-01-05 10:00:00");
			add("comments", o);
		}
	}

	static CommentActivity comments(int contentId) {
		Intent i = new Intent(app, CommentActivity.class).putExtra("contentId", contentId).putExtra("contentType", 1);
		return Robolectric.buildActivity(CommentActivity.class, i).setup().get();
	}

	@Test
	public void commentsPageBy18UntilAllAreShown() throws Exception {
		// Forty comments arrive in pages of 18: 18 rows, then 36, then 40.
		comments(1090, 40);
		CommentActivity c = comments(1090);
		QLXListView lv = (QLXListView) c.findViewById(R.id.xListView);
		// The adapter's last position is the footer, so getView there returns the footer view
		// itself, and clicking it asks for the next page.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		View more = footer.findViewById(R.id.xlistview_footer_content);
		Host.waitFor(() -> WebJobsTest.rows(lv) == 18);
		for (int shown : new int[] { 36, 40 }) {
			assertEquals(View.VISIBLE, more.getVisibility());
			footer.performClick();
			Host.waitFor(() -> WebJobsTest.rows(lv) == shown);
		}
		// Position p shows 第(41 − p)条, newest first after one leading row: position 40 is 第1条 and
		// position 19 is 第22条.
		assertTrue(WebJobsTest.texts(lv.getAdapter().getView(40, null, lv)).contains("第1条|"));
		assertTrue(WebJobsTest.texts(lv.getAdapter().getView(19, null, lv)).contains("第22条|"));
		// With all 40 comments shown, the footer's more content is hidden.
		assertEquals(View.GONE, more.getVisibility());

		// Content 1091 has no comments: loading ends and the message view shows.
		CommentActivity none = comments(1091);
		Host.waitFor(() -> none.findViewById(R.id.loadding).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_msg).getVisibility());
	}
}
