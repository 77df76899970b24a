/*
 * Drives the share sheet and Weibo account binding end to end under Robolectric, with Host.boot
 * and a fresh ContentServer before each test. Screens are reached the way a user reaches them: a
 * click on MoreActivity queues an intent, next() takes it off the application's started-activity
 * queue and checks its target, and buildActivity runs it. WeChat sends are seen through
 * WXAPIFactory.SENT, indexed from the size read before the tap. Weibo posts are seen as rows in
 * the server's logs table, counted by shareLogs. Asynchronous steps are awaited with Host.waitFor.
 */
package com.ng.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ng.Host;
import com.ng.activity.more.MoreActivity;
import com.ng.data.manager.AccountManager;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smc.ng.weibo.android.AccessTokenKeeper;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;
import smc.ng.ydtv.a.wxapi.WXEntryActivity;
import stub.server.ContentServer;

/** The share sheet, sharing to Weibo and account binding. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private Application app;
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		app = Host.boot();
		// Kept so shareLogs can read the server's logs table.
		server = ContentServer.start();
	}

	/** Logs user 1 in against the content server, as LoginActivity does. */
	public static UserInfo login(Application app) throws Exception {
		// One-slot array so the anonymous callback can hand its result out; login is asynchronous,
		// so the method blocks in Host.waitFor until a non-null UserInfo arrives.
		final UserInfo[] got = new UserInfo[1];
		AccountManager.getInstance().login(app, "13012345678", "4QqnMZn3Vlg+UvFS2j+HGu==", 2,
				new com.ng.util.Listener<com.jalnefen.pms.core.pojo.ResultInfo, UserInfo>() {
					@Override
					public void onCallBack(com.jalnefen.pms.core.pojo.ResultInfo r, UserInfo ui) {
						got[0] = ui;
					}
				});
		Host.waitFor(() -> got[0] != null);
		// Returns the user AccountManager stored, not the callback's argument, so callers see what
		// the manager kept.
		return AccountManager.getInstance().getUserInfo();
	}

	private Intent next(Class<?> c) {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// start; a missing start fails with the wanted class name in the message.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, wanted " + c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private ActivityController<ShareActivity> openShareSheet() {
		// The sheet is opened from the More screen's introduce item, so its intent carries
		// whatever extras MoreActivity sets, not ones built here.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.moreIntroduce).performClick();
		return Robolectric.buildActivity(ShareActivity.class, next(ShareActivity.class)).setup();
	}

	private static void tapApp(ShareActivity share, int position) {
		GridView grid = (GridView) share.findViewById(R.id.share_apps);
		// Asks the adapter for a fresh cell view at the position instead of reading a laid-out
		// child, then clicks its logo; the tests use 0 for a WeChat chat, 1 for Moments and 2 for
		// Sina.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.share_app_logo).performClick();
	}

	@Test
	public void shareSheetSendsToWeChatMomentsAndClosesOnTheResult() throws Exception {
		login(app);
		ActivityController<ShareActivity> sheet = openShareSheet();
		ShareActivity share = sheet.get();
		assertTrue(((TextView) share.findViewById(R.id.text_content)).getText().toString().startsWith("嗨，向你推荐"));
		// SENT keeps requests from earlier tests, so the index of the first new request is read
		// before the tap.
		int before = WXAPIFactory.SENT.size();
		tapApp(share, 1); // 朋友圈
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(before);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://u.tv.example//app/downapp.jsp", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The thumbnail must be present and no larger than 32000 bytes.
		assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32000);
		// the client answers through WXEntryActivity; back on the sheet, it closes with its toast
		Robolectric.buildActivity(WXEntryActivity.class, next(WXEntryActivity.class)).setup();
		// A pause and resume brings the sheet back to the front; only then does it show the
		// success toast and finish, and WXEntryActivity.success is expected back at false.
		sheet.pause().resume();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		assertFalse(WXEntryActivity.success);
	}

	@Test
	public void shareSheetSendsAContentPageWithItsPictureToAWeChatChat() throws Exception {
		ShareContent content = new ShareContent(new String[] { "看", "好片" }, ContentServer.BASE + "/files/pic/h21.png", -1, 21, 1);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(app, ShareActivity.class).putExtra(ShareActivity.SHARE_CONTENT, content)).setup().get();
		int before = WXAPIFactory.SENT.size();
		tapApp(share, 0); // 微信: the picture is fetched first
		// Here the picture is downloaded before anything is sent, so the test waits for SENT to
		// grow instead of reading it at once.
		Host.waitFor(() -> WXAPIFactory.SENT.size() > before);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(before);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(content.getUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The description is the content's text parts joined with no separator: 看 and 好片 give 看好片.
		assertEquals("看好片", req.message.description);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void shareSheetPostsToSinaAfterAuthorizing() throws Exception {
		UserInfo ui = login(app);
		ShareActivity share = openShareSheet().get();
		// With no stored token the tap opens the OAuth screen instead of posting.
		tapApp(share, 2); // 新浪微博: no token yet, so the OAuth screen opens
		Robolectric.buildActivity(smc.ng.weibo.android.SinaWeiboOauthActivity.class,
				next(smc.ng.weibo.android.SinaWeiboOauthActivity.class)).setup();
		// Once the OAuth activity has run, the share goes on by itself; the sheet finishing is the
		// sign it is done.
		Host.waitFor(() -> share.isFinishing());
		assertEquals("新浪微博分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new WeiboManager(app).isAuthorize(ui.getId(), WeiboType.SINA_WEIBO));
		// The share log may reach the server after the sheet closes, so it is awaited on its own.
		Host.waitFor(() -> shareLogs("sina") > 0);
	}

	/**
	 * Counts log rows whose log text contains share and whose weiboType equals type; rows without
	 * weiboType are skipped.
	 */
	private int shareLogs(String type) {
		int n = 0;
		// The table is iterated while holding the server object's lock.
		synchronized (server) {
			for (JsonElement e : server.table("logs"))
				if (e.getAsJsonObject().get("log").getAsString().contains("share") && e.getAsJsonObject().has("weiboType")
						&& type.equals(e.getAsJsonObject().get("weiboType").getAsString()))
					n++;
		}
		return n;
	}

	@Test
	public void bindBothWeibosThenShareToEachAndUnbindWithConfirm() throws Exception {
		UserInfo ui = login(app);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.moreBinder).performClick();
		Intent bindIntent = next(AccountBindActivity.class);
		// The bind screen gets the logged-in user's id as its userId extra.
		assertEquals(ui.getId(), bindIntent.getIntExtra("userId", 0));
		AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class, bindIntent).setup().get();
		WeiboManager wm = new WeiboManager(app);

		bind.findViewById(R.id.bindSinaWeibo).performClick();
		Robolectric.buildActivity(smc.ng.weibo.android.SinaWeiboOauthActivity.class,
				next(smc.ng.weibo.android.SinaWeiboOauthActivity.class)).setup();
		Host.waitFor(() -> wm.isAuthorize(ui.getId(), WeiboType.SINA_WEIBO));
		bind.findViewById(R.id.bindTencentWeibo).performClick();
		Activity tencent = Robolectric.buildActivity(smc.ng.weibo.android.TencentWeiboOauthActivity.class,
				next(smc.ng.weibo.android.TencentWeiboOauthActivity.class)).setup().get();
		// Tencent sign-in runs in a page started for result; the page is built from that intent
		// and its result code and data are handed back to the OAuth activity by hand through
		// receiveResult.
		Intent web = shadowOf(tencent).getNextStartedActivityForResult().intent; // the sign-in page
		Activity page = Robolectric.buildActivity(com.tencent.weibo.webview.OAuthV2AuthorizeWebView.class, web).setup().get();
		shadowOf(tencent).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		Host.waitFor(() -> wm.isAuthorize(ui.getId(), WeiboType.TENCENT_WEIBO));

		// share to Weibo: both accounts preselected, the counter counts, one post to each
		ShareManager.sendWeibo(more, ui.getId(), 21, 1, "好片推荐 abc", null);
		Share2WeiboActivity post = Robolectric.buildActivity(Share2WeiboActivity.class, next(Share2WeiboActivity.class)).setup().get();
		assertEquals("还可以输入94个字", ((TextView) post.findViewById(R.id.tvCount)).getText().toString());
		// Counts are taken before the post so the check is on the increase, whatever earlier tests
		// logged.
		int sina = shareLogs("sina"), qq = shareLogs("tencent");
		post.findViewById(R.id.share).performClick();
		Host.waitFor(() -> post.isFinishing());
		// Exactly one new log for each Weibo type.
		Host.waitFor(() -> shareLogs("sina") == sina + 1 && shareLogs("tencent") == qq + 1);

		// unbind Sina: nothing goes before the user confirms
		bind.findViewById(R.id.cbSinaWeibo).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(wm.isAuthorize(ui.getId(), WeiboType.SINA_WEIBO));
		d.findViewById(R.id.button1).performClick(); // 确定
		assertFalse(wm.isAuthorize(ui.getId(), WeiboType.SINA_WEIBO));
		assertTrue(wm.isAuthorize(ui.getId(), WeiboType.TENCENT_WEIBO));
		// After unbinding, the stored Sina token for this user reads back empty, while the Tencent
		// binding is untouched.
		assertEquals("", AccessTokenKeeper.readAccessToken(app, ui.getId()).getToken());
	}

	@Test
	public void counterCountsGb2312HalvesAndAllowsPastTheLimit() {
		// Length is GB2312 bytes halved and rounded up: ab中 is 4 bytes, giving 2; abc is 3 bytes,
		// also 2; null gives 0.
		assertEquals(2, Share2WeiboActivity.getStrLenght("ab中"));
		assertEquals(2, Share2WeiboActivity.getStrLenght("abc"));
		assertEquals(0, Share2WeiboActivity.getStrLenght(null));
		// A 101-char array of NULs with each replaced by 中: 202 bytes, 101 units, one past the
		// limit, so the counter shows -1.
		Intent i = new Intent(app, Share2WeiboActivity.class).putExtra("content", new String(new char[101]).replace('\0', '中'));
		Share2WeiboActivity post = Robolectric.buildActivity(Share2WeiboActivity.class, i).setup().get();
		assertEquals("还可以输入-1个字", ((TextView) post.findViewById(R.id.tvCount)).getText().toString());
		// Going past the limit does not block the click; with no account chosen it only toasts and
		// starts nothing.
		post.findViewById(R.id.share).performClick(); // no account picked
		assertEquals("请选择一种分享方式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
