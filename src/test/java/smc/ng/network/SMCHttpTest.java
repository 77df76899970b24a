/*
 * Starts a local HTTP server before each test. Its handler records the raw query and body of the
 * latest request and answers {"ok":1} with whatever status the test has set. run() points an
 * SMCHttpGet or SMCHttpPost at that server and polls until the reply callback fires, idling the
 * main looper between polls. The tests then check the query or form body built from the entity,
 * the added portalId, and replies after a server error with and without the cache.
 */
package smc.ng.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.utils.network.QLNetworkTool;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Request building of the app's GET/POST against a local server; replies arrive on the UI thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMCHttpTest {
	private HttpServer server;
	private String base;
	/**
	 * These are written on the server's handler thread and read on the test thread, hence
	 * volatile.
	 */
	private volatile String lastQuery, lastBody;
	private volatile int status = 200;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				lastQuery = ex.getRequestURI().getRawQuery();
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// Reads until read() returns -1 at the end of the body.
				for (int n; (n = in.read(b)) > 0;)
					bos.write(b, 0, n);
				lastBody = bos.toString("UTF-8");
				byte[] out = "{\"ok\":1}".getBytes("UTF-8");
				// status is read on each request, so changing it mid-test affects only the
				// requests that follow.
				ex.sendResponseHeaders(status, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/pms-service/x";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private QLHttpReply run(QLHttpUtil http) throws InterruptedException {
		// One-element arrays let the anonymous callback hand its reply and thread out to this
		// method.
		final QLHttpReply[] got = new QLHttpReply[1];
		final Thread[] thread = new Thread[1];
		http.setUrl(base);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				got[0] = reply;
				thread[0] = Thread.currentThread();
			}
		});
		// Waits up to 500 × 10 ms, about 5 s. The reply comes only through the main looper, so
		// without idle() the callback would never run.
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(Looper.getMainLooper().getThread(), thread[0]);
		return got[0];
	}

	@Test
	public void getAddsPortalIdAndSkipsNulls() throws Exception {
		SMCHttpGet get = new SMCHttpGet(RuntimeEnvironment.getApplication());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("a", "x y");
		m.put("b", null);
		get.setEntity(m);
		assertEquals("{\"ok\":1}", run(get).getReplyMsgAsString());
		// The null value for b is left out, the space becomes "+", and portalId=56 is appended
		// last.
		assertEquals("a=x+y&portalId=56", lastQuery);

		SMCHttpGet get2 = new SMCHttpGet(RuntimeEnvironment.getApplication());
		get2.setEntity("id=5&portalId=3");
		run(get2);
		// A string entity that already carries portalId is sent unchanged, with no second
		// portalId.
		assertEquals("id=5&portalId=3", lastQuery);
	}

	@Test
	public void postSendsFormBody() throws Exception {
		SMCHttpPost post = new SMCHttpPost(RuntimeEnvironment.getApplication());
		post.setEntity("account=中&headImg=");
		run(post);
		assertNull(lastQuery);
		// The body is URL-encoded UTF-8: 中 becomes %E4%B8%AD, the empty headImg stays as
		// "headImg=", and portalId=56 is appended.
		assertEquals("account=%E4%B8%AD&headImg=&portalId=56", lastBody);
	}

	@Test
	public void failureRepliesNullUnlessCached() throws Exception {
		SMCHttpGet cached = new SMCHttpGet(RuntimeEnvironment.getApplication());
		cached.setEntity("id=1");
		assertTrue(run(cached).isSuccessCode());
		status = 500;
		SMCHttpGet again = new SMCHttpGet(RuntimeEnvironment.getApplication());
		again.setEntity("id=1");
		// The server now answers 500, yet the same GET still yields the earlier body, so it came
		// from the cache of the successful request.
		assertEquals("{\"ok\":1}", run(again).getReplyMsgAsString());
		SMCHttpGet noCache = new SMCHttpGet(RuntimeEnvironment.getApplication());
		noCache.setUseCache(false);
		noCache.setEntity("id=1");
		assertNull(run(noCache).getReplyMsg());
	}

	@Test
	public void networkNameOfTheDefaultConnection() {
		// Robolectric's default network has no type name; the app's start reads this name.
		assertEquals("mobile", QLNetworkTool.getNetworkName(RuntimeEnvironment.getApplication()));
	}
}
