/*
 * Tests content-server controllers against a local HTTP handler. Each test stores reply bodies by
 * path in replies, calls a controller, and then checks both what reaches its listener and which
 * parameters the handler recorded in asked. Asynchronous calls are awaited by idling the
 * Robolectric main looper until the Got listener fires; synchronous OriginalVideoController calls
 * are checked on return. A path with no reply answers 404, which is how the tests produce failed
 * requests.
 */
package com.jalnefen.pms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.ClientInfo;
import com.jalnefen.pms.core.pojo.OriginalVideo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.WeiboInfo;
import com.ng.AndroidFactory;
import com.ng.util.Listener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.ContentServer;

/**
 * The content-server controllers (advert, client, client download log, home recommend, my videos, original video,
 * product) against canned replies put in front of the content server on 127.0.0.1:7070: what their callers
 * receive on a good reply and on an empty or failed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentClientControllersTest {

	private HttpServer server;
	private Application app;
	/** path -> reply body; a path not listed answers 404 */
	private final Map<String, String> replies = new HashMap<String, String>();
	/** path -> params of the last request (query and form body) */
	private final Map<String, Map<String, String>> asked = new HashMap<String, Map<String, String>>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The factory is given the application context before any controller runs.
		AndroidFactory.setApplicationContext(app);
		// Uses the HTTP server that ContentServer starts and adds one handler for every path under
		// the service prefix.
		server = ContentServer.start().http();
		server.createContext("/pms-service/", ex -> {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads the whole request body, so form posts are recorded along with the query.
			for (int n; (n = in.read(b)) > 0;) bo.write(b, 0, n);
			String form = bo.toString("UTF-8");
			Map<String, String> p = new HashMap<String, String>();
			// Query and body are joined with & and split into pairs. Each value is URL-decoded,
			// pieces with no name before = are skipped, and a later key overwrites an earlier one.
			for (String kv : ((query == null ? "" : query) + "&" + form).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			// The handler runs on the server's thread while tests read on their own, so both sides
			// lock asked.
			synchronized (asked) {
				asked.put(path, p);
			}
			String body = replies.get(path);
			byte[] out = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
			// An empty reply is sent with length -1, which the JDK server treats as no body; 0
			// would mean chunked.
			ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
	}

	@After
	public void tearDown() {
		// Removes this test's handler. JUnit makes a new instance per test, so replies and asked
		// start empty each time.
		server.removeContext("/pms-service/");
	}

	/** Collects one callback. */
	static class Got<A, B> extends Listener<A, B> {
		boolean called;
		A status;
		B reply;

		@Override
		public void onCallBack(A status, B reply) {
			this.status = status;
			this.reply = reply;
			called = true;
		}
	}

	private static <A, B> Got<A, B> await(Got<A, B> got) throws InterruptedException {
		// Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, so
		// callbacks posted from background threads get run. It fails if the listener was never
		// called.
		for (int i = 0; i < 500 && !got.called; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no callback", got.called);
		return got;
	}

	private Map<String, String> asked(String path) {
		synchronized (asked) {
			return asked.get("/pms-service/" + path);
		}
	}

	private void reply(String path, String body) {
		replies.put("/pms-service/" + path, body);
	}

	@Test
	public void advertDetailGivesTheUrlOrFailsWithNull() throws Exception {
		reply("advert/advert_detail", "{\"id\":9,\"name\":\"ad\",\"url\":\"http://127.0.0.1:7070/page?gameid=3\"}");
		Got<Boolean, SectionContent> got = new Got<Boolean, SectionContent>();
		AdvertController.detail(app, 9, got);
		await(got);
		assertTrue(got.status);
		assertEquals("http://127.0.0.1:7070/page?gameid=3", got.reply.getUrl());
		// Numeric arguments reach the server as strings in the recorded parameters.
		assertEquals("9", asked("advert/advert_detail").get("id"));

		// An empty body counts as a failure: status false and no content.
		reply("advert/advert_detail", "");
		AdvertController.detail(app, 9, got = new Got<Boolean, SectionContent>());
		await(got);
		assertFalse(got.status);
		assertNull(got.reply);
	}

	@Test
	public void clientLastGivesTheNewestClientOrNull() throws Exception {
		// nothing cached yet: a failed request gives null (later failures fall back to the reply cache)
		Got<Void, ClientInfo> got = new Got<Void, ClientInfo>();
		ClientController.last(app, got);
		assertNull(await(got).reply);

		reply("client/client_last", "{\"version\":7,\"clientVersion\":\"2.0\",\"filePath\":\"http://127.0.0.1:7070/a.apk\","
				+ "\"forceUpdate\":true,\"startPicPath\":\"http://127.0.0.1:7070/s.png\"}");
		ClientController.last(app, got = new Got<Void, ClientInfo>());
		ClientInfo info = await(got).reply;
		assertEquals(7, info.getVersion());
		assertTrue(info.getForceUpdate());
		assertEquals("http://127.0.0.1:7070/s.png", info.getStartPicPath());
		// The controller adds clientType android to the request.
		assertEquals("android", asked("client/client_last").get("clientType"));

		// the download log is sent and its reply ignored
		ClientDownloadLogController.save(app);
		// save gives no callback, so the test polls the recorded parameters until the request
		// arrives.
		for (int i = 0; i < 500 && asked("client/download/log_save") == null; i++) Thread.sleep(10);
		assertEquals("android", asked("client/download/log_save").get("clientType"));
	}

	@Test
	public void homeRecommendListsAreNeverNull() throws Exception {
		// nothing cached yet: a failed request gives (false, empty list)
		Got<Boolean, List<SectionContent>> notes0, tiles0;
		Got<Boolean, List<BroadcastChannel>> live0;
		HomeRecommendController.getNotificationData(app, notes0 = new Got<Boolean, List<SectionContent>>());
		HomeRecommendController.subsectionContentList(app, tiles0 = new Got<Boolean, List<SectionContent>>());
		HomeRecommendController.getLiveData(app, live0 = new Got<Boolean, List<BroadcastChannel>>());
		assertFalse(await(notes0).status);
		assertTrue(notes0.reply.isEmpty());
		assertTrue(await(tiles0).reply.isEmpty());
		assertFalse(await(live0).status);
		assertTrue(live0.reply.isEmpty());

		reply("section/content_list", "{\"totalCount\":2,\"results\":[{\"id\":1,\"name\":\"n1\",\"sortNo\":101},{\"id\":2,\"name\":\"n2\",\"sortNo\":201}]}");
		Got<Boolean, List<SectionContent>> notes = new Got<Boolean, List<SectionContent>>();
		HomeRecommendController.getNotificationData(app, notes);
		await(notes);
		assertTrue(notes.status);
		assertEquals("n1", notes.reply.get(0).getName());
		// Each list call is told apart by the id parameter it sends on the shared path.
		assertEquals("4021", asked("section/content_list").get("id"));

		Got<Boolean, List<SectionContent>> tiles = new Got<Boolean, List<SectionContent>>();
		HomeRecommendController.subsectionContentList(app, tiles);
		assertEquals(201, await(tiles).reply.get(1).getSortNo());

		reply("section/content_list", "{\"totalCount\":1,\"results\":[{\"id\":5,\"channelName\":\"c\",\"screenshotURL\":\"http://127.0.0.1:7070/x.png\"}]}");
		Got<Boolean, List<BroadcastChannel>> live = new Got<Boolean, List<BroadcastChannel>>();
		HomeRecommendController.getLiveData(app, live);
		await(live);
		assertTrue(live.status);
		assertEquals("http://127.0.0.1:7070/x.png", live.reply.get(0).getScreenshotURL());
		// The live list uses the same path but sends its own id and a content type.
		assertEquals("4020", asked("section/content_list").get("id"));
		assertEquals("4", asked("section/content_list").get("contentType"));
	}

	@Test
	public void myVideoListGivesTotalAndPosts() throws Exception {
		reply("weibo/user_weibo_list", "{\"totalCount\":12,\"results\":[{\"id\":3,\"videoId\":8,\"uploadStatus\":1,\"auditStatus\":2,\"auditOpinion\":\"no\"}]}");
		Got<Integer, List<WeiboInfo>> got = new Got<Integer, List<WeiboInfo>>();
		MyVideoController.list(10, 10, 42, got);
		await(got);
		// The listener's first argument carries totalCount from the reply, not the number of
		// results.
		assertEquals(12, got.status.intValue());
		assertEquals(8, got.reply.get(0).getVideoId());
		assertEquals("no", got.reply.get(0).getAuditOpinion());
		Map<String, String> p = asked("weibo/user_weibo_list");
		assertEquals("42", p.get("userId"));
		assertEquals("10", p.get("start"));

		// A body that is not JSON gives a total of 0 and an empty list rather than null.
		reply("weibo/user_weibo_list", "<html>");
		MyVideoController.list(0, 10, 42, got = new Got<Integer, List<WeiboInfo>>());
		await(got);
		assertEquals(0, got.status.intValue());
		assertTrue(got.reply.isEmpty());
	}

	@Test
	public void originalVideoSaveAndStatusAreSynchronous() throws Exception {
		reply("original/video_save", "{\"success\":true,\"msg\":\"ok\",\"data\":{\"id\":77,\"userId\":5}}");
		OriginalVideo ov = new OriginalVideo();
		ov.setUserId(5);
		ov.setDescription("我的视频");
		ov.setVideoSrc("video/20240101000000000.mp4");
		// save blocks and returns the parsed data object, or null when the reply says success is
		// false.
		assertEquals(77, OriginalVideoController.save(app, ov).getId());
		Map<String, String> p = asked("original/video_save");
		assertEquals("我的视频", p.get("description"));
		assertEquals("video/20240101000000000.mp4", p.get("videoSrc"));

		reply("original/video_save", "{\"success\":false,\"msg\":\"fail\"}");
		assertNull(OriginalVideoController.save(app, ov));

		reply("original/video_update_status", "{\"success\":true}");
		QLHttpReply r = OriginalVideoController.updateStatus(app, 77, 1);
		// updateStatus returns the raw HTTP reply, and success is read by parsing its body as
		// JSON.
		assertTrue(new ResultInfo(QLJsonUtil.doJSONObject(r.getReplyMsgAsString())).isSuccess());
		assertEquals("1", asked("original/video_update_status").get("uploadStatus"));

		replies.clear();
		// With no replies left, every path answers 404; updateStatus still returns a reply, but
		// its body does not parse as a success.
		r = OriginalVideoController.updateStatus(app, 77, 1);
		assertNotNull(r);
		assertFalse(new ResultInfo(QLJsonUtil.doJSONObject(r.getReplyMsgAsString())).isSuccess());
		// A ResultInfo built from null also reports no success.
		assertFalse(new ResultInfo((JSONObject) null).isSuccess());
	}

	@Test
	public void productCheckIsPaidOnlyOnSuccess() throws Exception {
		reply("product/product_check", "{\"success\":true}");
		Got<Boolean, Void> got = new Got<Boolean, Void>();
		ProductController.check(app, 3, 4, "13800000000", "1002", got);
		assertTrue(await(got).status);
		// The phone number and product code are sent as form parameters.
		assertEquals("13800000000", asked("product/product_check").get("mobilePhone"));
		assertEquals("1002", asked("product/product_check").get("productCode"));

		reply("product/product_check", "{\"success\":false,\"msg\":\"未订购\"}");
		ProductController.check(app, 3, 4, "13800000000", "1002", got = new Got<Boolean, Void>());
		// A reply with success false gives false, and so does the 404 after the replies are
		// cleared.
		assertFalse(await(got).status);

		replies.clear();
		ProductController.check(app, 3, 4, "13800000000", "1002", got = new Got<Boolean, Void>());
		assertFalse(await(got).status);
	}
}
