/*
 * Walks the account screens reached from MoreActivity and checks each against ContentServer's
 * users, settings and client rows. These are login, third-party login, registration with an SMS
 * code, password recovery and change, profile edits, settings, the more menu and the client-update
 * download. setUp clears the two singletons, boots the app, starts the server and records each
 * login-ok or login-canceled broadcast in order, which several tests take as the sign that a login
 * finished. Helpers wrap Robolectric's queues: next and service consume started activities and
 * services, dialog, button and pick act on the latest dialog, and toastIs waits for a given toast
 * text. Tests under "jobs" follow whole tasks, and those under "rules" check input validation and
 * result codes.
 */
package com.ng.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ng.Host;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.ClientUpdateService;
import com.ng.downloader.core.DownloadService;
import com.ng.helpers.PrefsHelper;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** Login, register, passwords, user info, settings, the more menu and the client update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private Application app;
	private ContentServer server;
	/**
	 * Actions of received login broadcasts in arrival order; tests clear it or read its last
	 * entry.
	 */
	private final List<String> broadcasts = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Sets each class's private static instance field to null by reflection, so a singleton
		// held there by an earlier test is dropped before Host.boot.
		for (Class<?> c : new Class<?>[] { AccountManager.class, com.ng.data.manager.DBHelper.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = Host.boot();
		server = ContentServer.start();
		// Registered on the application, so a broadcast sent through it from any screen is
		// recorded.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				broadcasts.add(i.getAction());
			}
		}, filter(AccountManager.ACTION_LOGIN_OK, AccountManager.ACTION_LOGIN_CANCELED));
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter f = new IntentFilter();
		for (String a : actions)
			f.addAction(a);
		return f;
	}

	private <T extends Activity> T open(Class<T> c, Intent i) {
		// Checks that the intent targets class c, then returns the activity after setup.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The next started service with this action (earlier ones are skipped), or null. */
	private Intent service(String action) {
		// Services started before the matching one are consumed and lost.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toastIs(final String s) throws Exception {
		Host.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the app's AlertDialog: 1 positive, 2 negative. */
	private static void button(int which) {
		// Any value other than 1 presses the negative button.
		dialog().findViewById(which == 1 ? R.id.button1 : R.id.button2).performClick();
	}

	private static void pick(int position) {
		// The picker's ListView is the first child of the dialog's custom panel; the position
		// doubles as the item id.
		ListView lv = (ListView) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0);
		lv.performItemClick(null, position, position);
	}

	private UserInfo login(String account, String password) throws Exception {
		final UserInfo[] got = { null };
		final boolean[] done = { false };
		// The password goes through EncryptUtils.getBase64MD5, the form addServerUser stores; 2 is
		// the account type phone logins read back.
		AccountManager.getInstance().login(app, account, EncryptUtils.getBase64MD5(password), 2, new Listener<ResultInfo, UserInfo>() {
			@Override
			public void onCallBack(ResultInfo s, UserInfo u) {
				got[0] = u;
				done[0] = true;
			}
		});
		Host.waitFor(() -> done[0]);
		// Fails here if the reply carried no user.
		assertNotNull(got[0]);
		return got[0];
	}

	private JsonObject serverUser(String account) {
		// First users row whose account matches, null when none.
		for (com.google.gson.JsonElement e : server.table("users"))
			if (account.equals(e.getAsJsonObject().get("account").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	private void addServerUser(int id, String account) {
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		u.addProperty("account", account);
		u.addProperty("mobilePhone", account);
		// Each added user has password 123456 in encoded form, the nickname 用户 plus the id,
		// account type 2 and sex 1.
		u.addProperty("password", EncryptUtils.getBase64MD5("123456"));
		u.addProperty("nickname", "用户" + id);
		u.addProperty("accountType", 2);
		u.addProperty("sex", 1);
		server.table("users").add(u);
	}

	private MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void loginWithPassword() throws Exception {
		MoreActivity more = more();
		click(more, R.id.btn_login);
		LoginActivity login = open(LoginActivity.class, next());
		type(login, R.id.editAccount, "13012345678");
		type(login, R.id.editPassword, "wrong1");
		click(login, R.id.login_button);
		// A wrong password only raises the error toast and leaves the login screen open.
		toastIs("账号或密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.editPassword, "123456");
		click(login, R.id.login_button);
		// Success shows as the screen finishing and a broadcast arriving; the last one must be
		// login-ok.
		Host.waitFor(() -> login.isFinishing() && !broadcasts.isEmpty());
		assertEquals(AccountManager.ACTION_LOGIN_OK, broadcasts.get(broadcasts.size() - 1));
		UserInfo ui = AccountManager.getInstance().getUserInfo();
		assertEquals("13012345678", ui.getAccount());
		assertEquals(2, ui.getAccountType());

		// the stored account is suggested next time
		LoginActivity again = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		assertEquals("13012345678", text(again, R.id.editAccount));
	}

	@Test
	public void sinaAndTencentWeiboLogin() throws Exception {
		int[] ids = { R.id.login2SingWeibo, R.id.login2TencentWeibo };
		for (int k = 0; k < 2; k++) {
			// Cleared each round, so index 0 is this round's broadcast.
			broadcasts.clear();
			final LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
			click(login, ids[k]);
			Intent oauth = next();
			// The OAuth screen is built from whichever class the button's intent named.
			Activity page = Robolectric.buildActivity(Class.forName(oauth.getComponent().getClassName()).asSubclass(Activity.class), oauth).setup().get();
			if (k == 1) { // Tencent's page is started for a result
				// For the second provider, its authorize web view is run and its result handed
				// back to the page.
				Intent web = shadowOf(page).getNextStartedActivityForResult().intent;
				Activity w = Robolectric.buildActivity(com.tencent.weibo.webview.OAuthV2AuthorizeWebView.class, web).setup().get();
				shadowOf(page).receiveResult(web, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
			}
			Host.waitFor(() -> login.isFinishing() && !broadcasts.isEmpty());
			assertEquals(AccountManager.ACTION_LOGIN_OK, broadcasts.get(0));
			UserInfo ui = AccountManager.getInstance().getUserInfo();
			JsonObject su = serverUser(ui.getAccount());
			// The server stores the two providers' accounts with types 4 and 5.
			assertEquals(k == 0 ? 4 : 5, su.get("accountType").getAsInt());
			// the Weibo profile's nickname is written to the account, which has no password to change
			Host.waitFor(() -> {
				synchronized (server) { // the server replacement writes its rows under its own lock
					return su.has("nickname") && su.get("nickname").getAsString().startsWith("微博用户");
				}
			});
			UserInfoActivity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
			assertEquals(View.INVISIBLE, info.findViewById(android.R.id.button2).getVisibility());
		}
	}

	@Test
	public void registerWithSmsCodeThenLoggedIn() throws Exception {
		final String phone = "13900000012";
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.newAccount);
		Intent ri = next();
		// Opened from the login screen, registration gets result=true.
		assertTrue(ri.getBooleanExtra("result", false));
		final RegisterActivity reg = open(RegisterActivity.class, ri);
		type(reg, R.id.editAccount, phone);
		click(reg, R.id.getVerifyCode);
		// Once the code is sent, the code button shows a countdown ending in 秒 and the server
		// holds a code for the number.
		Host.waitFor(() -> text(reg, R.id.getVerifyCode).endsWith("秒"));
		assertNotNull(server.smsCode(phone));
		button(1);
		assertFalse(reg.findViewById(R.id.getVerifyCode).isEnabled());
		// Sixty-one seconds of main-looper time run the countdown out: the button reads 获取验证码
		// again and is enabled.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("获取验证码", text(reg, R.id.getVerifyCode));
		assertTrue(reg.findViewById(R.id.getVerifyCode).isEnabled());

		click(reg, R.id.text_pact);
		assertEquals(UserPact.class.getName(), next().getComponent().getClassName());

		type(reg, R.id.editPassword, "abcdef");
		type(reg, R.id.editPassword2, "abcdef");
		type(reg, R.id.editEmail, "new@example.com");
		// The code typed is the one the server made for this number.
		type(reg, R.id.editVerifyCode, server.smsCode(phone));
		((CheckBox) reg.findViewById(R.id.cbPact)).setChecked(true);
		click(reg, R.id.register_button);
		Host.waitFor(() -> reg.isFinishing() && !broadcasts.isEmpty());
		// Registration finishes with RESULT_OK and logs the new user in.
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The default nickname hides the middle four digits: 13900000012 becomes 139****0012.
		assertEquals("139****0012", serverUser(phone).get("nickname").getAsString());
		assertEquals(phone, AccountManager.getInstance().getUserInfo().getAccount());
		assertEquals(AccountManager.ACTION_LOGIN_OK, broadcasts.get(broadcasts.size() - 1));
	}

	@Test
	public void forgotAndChangePassword() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.getPassward);
		final QuarryPassword q = open(QuarryPassword.class, next());
		type(q, R.id.editAccount, "13800000000");
		click(q, R.id.apply_button);
		// An unknown account gets 账号不存在; a known one gets the mail-sent toast and the screen
		// finishes.
		toastIs("账号不存在");
		type(q, R.id.editAccount, "13012345678");
		click(q, R.id.apply_button);
		toastIs("密码已发送到您的邮箱");
		assertTrue(q.isFinishing());

		addServerUser(1301, "13700001301");
		login("13700001301", "123456");
		UserInfoActivity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		// On the profile screen button2 opens the password change.
		info.findViewById(android.R.id.button2).performClick();
		final AlterPassword alter = open(AlterPassword.class, next());
		type(alter, R.id.etOld, "000000");
		type(alter, R.id.etNew1, "654321");
		type(alter, R.id.etNew2, "654321");
		// On AlterPassword the same id submits: a wrong old password gets 原密码错误, the right one
		// 修改成功.
		alter.findViewById(android.R.id.button2).performClick();
		toastIs("原密码错误");
		type(alter, R.id.etOld, "123456");
		alter.findViewById(android.R.id.button2).performClick();
		toastIs("修改成功");
		assertTrue(alter.isFinishing());
		// The server now holds the new password in the same encoded form.
		assertEquals(EncryptUtils.getBase64MD5("654321"), serverUser("13700001301").get("password").getAsString());
	}

	@Test
	public void userInfoEditsAndLogout() throws Exception {
		addServerUser(1401, "13700001401");
		login("13700001401", "123456");
		// renamed on the server since the login: the screen shows it once its own load is in, so that
		// load's reply can't come after the edit below and show the old name again
		synchronized (server) {
			serverUser("13700001401").addProperty("nickname", "用户1401号");
		}
		MoreActivity more = more();
		click(more, R.id.moreIcon);
		final UserInfoActivity info = open(UserInfoActivity.class, next());
		// Once the renamed nickname shows, the screen's own load is known to be in.
		Host.waitFor(() -> "用户1401号".equals(text(info, R.id.headName)));

		click(info, R.id.editInfo);
		((TextView) dialog().findViewById(R.id.editName)).setText("新昵称");
		button(1);
		Host.waitFor(() -> "新昵称".equals(text(info, R.id.headName)));
		assertEquals("新昵称", serverUser("13700001401").get("nickname").getAsString());

		click(info, R.id.sex);
		// List position 1 is 女, stored on the server as sex "0".
		pick(1);
		Host.waitFor(() -> "女".equals(text(info, R.id.sex)));
		assertEquals("0", serverUser("13700001401").get("sex").getAsString());

		click(info, R.id.headphoto);
		Intent pickIntent = next();
		assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
		// An 8x8 PNG in the cache directory is returned as the picked content for the
		// ACTION_GET_CONTENT request.
		File png = new File(app.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(png);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(info).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
		Host.waitFor(() -> {
			synchronized (server) {
				return serverUser("13700001401").has("headImg");
			}
		});
		// The upload is named after the user id: head1401.png for user 1401.
		assertTrue(serverUser("13700001401").get("headImg").getAsString().endsWith("/files/upload/head1401.png"));

		click(info, R.id.quitLogin);
		button(1);
		// Confirming logout finishes the screen and leaves no user or one of account type 1.
		assertTrue(info.isFinishing());
		UserInfo now = AccountManager.getInstance().getUserInfo();
		assertTrue(now == null || now.getAccountType() == 1);
	}

	@Test
	public void settingsStoredAndPushTimeSavedFirst() throws Exception {
		final UserInfo ui = login("13012345678", "123456");
		click(more(), R.id.moreSetting);
		Intent si = next();
		SettingActivity s = open(SettingActivity.class, si);
		int[] boxes = { R.id.auto_next_episode, R.id.only_wifi, R.id.notify_from_phone_netword, R.id.push2sound, R.id.push2vibrate };
		boolean[] was = new boolean[boxes.length];
		// Each box is flipped once and its old state kept, so the reopened screen must show every
		// box inverted.
		for (int i = 0; i < boxes.length; i++) {
			CheckBox cb = (CheckBox) s.findViewById(boxes[i]);
			was[i] = cb.isChecked();
			cb.performClick();
		}
		click(s, R.id.qualityLayout);
		// Quality position 2 is shown as 超清 and stored as quality 3.
		pick(2);
		click(s, R.id.autoRefreshLayout);
		// Auto-refresh position 3 is shown as 5分钟.
		pick(3);
		click(s, R.id.pushTimeLayout);
		// Push-time position 1 is 08:00-22:00, saved to the server's settings row as 08:00:00 and
		// 22:00:00.
		pick(1);
		Host.waitFor(() -> "08:00-22:00".equals(text(s, R.id.push2time)));
		JsonObject row = null;
		// userId is compared as a string with the logged-in id; the last matching row is kept.
		for (com.google.gson.JsonElement e : server.table("settings"))
			if (e.getAsJsonObject().get("userId").getAsString().equals("" + ui.getId()))
				row = e.getAsJsonObject();
		assertEquals("08:00:00", row.get("receiveStartTime").getAsString());
		assertEquals("22:00:00", row.get("receiveEndTime").getAsString());

		// Reopened with the same intent, the screen reads back what was stored.
		SettingActivity back = open(SettingActivity.class, si);
		for (int i = 0; i < boxes.length; i++)
			assertEquals(!was[i], ((CheckBox) back.findViewById(boxes[i])).isChecked());
		assertEquals("超清", text(back, R.id.quality));
		assertEquals("5分钟", text(back, R.id.autoRefresh));
		assertEquals("08:00-22:00", text(back, R.id.push2time));
		assertEquals(3, new PrefsHelper(app, -1).getQuality());
		// the last choice turns the refresh off, and stays off
		click(back, R.id.autoRefreshLayout);
		pick(PrefsHelper.AUTO_REFRESH_NAMES.length - 1);
		assertEquals("关闭", text(open(SettingActivity.class, si), R.id.autoRefresh));

		// An empty file under the app's SD-card cache/network folder must be gone after
		// cleanCache.
		File cached = new File(Public.getAppSdcardPath(), "cache/network/a.json");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		click(back, R.id.cleanCache);
		toastIs("清理完成");
		assertFalse(cached.exists());
	}

	@Test
	public void moreMenuEntriesAboutGameFeedbackLogout() throws Exception {
		MoreActivity more = more();
		int[] ids = { R.id.moreSetting, R.id.moreInformation, R.id.moreIntroduce, R.id.moreBinder, R.id.moreGame, R.id.moreAdvice,
				R.id.moreMessage };
		String[] screens = { "com.ng.activity.more.SettingActivity", "com.ng.activity.more.AboutActivity",
				"com.ng.activity.share.ShareActivity", "com.ng.activity.share.AccountBindActivity",
				"com.ng.activity.more.AboutGameActivity", "com.umeng.fb.ui.SendFeedback", "com.ng.push.PushActivity" };
		// ids and screens are parallel: each entry must open the class at the same index.
		for (int i = 0; i < ids.length; i++) {
			click(more, ids[i]);
			assertEquals(screens[i], next().getComponent().getClassName());
		}
		// While logged out, the apply button opens registration.
		click(more, R.id.btn_apply);
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());

		AboutGameActivity game = open(AboutGameActivity.class, new Intent(app, AboutGameActivity.class));
		click(game, R.id.enter_game_btn);
		// The game button opens a class of the embedded game-center package.
		assertTrue(next().getComponent().getClassName().startsWith("com.pelvovex.android.embedded.gamecenter"));

		AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
		assertEquals("V1.0", text(about, R.id.version));
		click(about, R.id.update);
		// With the server's client at version 1, the check reports the client as already up to
		// date.
		toastIs("当前已是最新版本");

		login("13012345678", "123456");
		more = more();
		// Once logged in, the logout button shows; the negative button keeps the type-2 login, the
		// positive one logs out and brings back the apply row.
		assertEquals(View.VISIBLE, more.findViewById(R.id.btn_logout).getVisibility());
		click(more, R.id.btn_logout);
		button(2);
		assertEquals(2, AccountManager.getInstance().getUserInfo().getAccountType());
		click(more, R.id.btn_logout);
		button(1);
		assertEquals(View.VISIBLE, more.findViewById(R.id.ly_apply).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.btn_logout).getVisibility());
	}

	@Test
	public void clientUpdateDownloadsAndInstalls() throws Exception {
		JsonObject client = server.client();
		// Version 99 on the server's client row offers an update; finally puts back 1 for the
		// other tests.
		client.addProperty("version", 99);
		try {
			AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
			click(about, R.id.update);
			// The offer is the app's AlertDialog, with 取消 as its negative button.
			Host.waitFor(() -> dialog() instanceof org.ql.app.alert.AlertDialog && dialog().isShowing());
			assertEquals("取消", ((TextView) dialog().findViewById(R.id.button2)).getText().toString());
			button(1);
			// Confirming starts a service with this action, which the package manager resolves to
			// DownloadService, and Host.start runs it.
			Intent download = service("smc.ng.downloader.clientupdate");
			assertEquals("smc.ng.downloader.clientupdate", download.getAction());
			android.content.pm.ServiceInfo handler = app.getPackageManager().resolveService(download, 0).serviceInfo;
			assertEquals(DownloadService.class.getName(), handler.name);
			Host.start(download);

			Intent ui = next();
			// A ClientUpdateService is created with the update screen's name and url, and its
			// binder is registered with the shadow so the screen's bindService reaches it.
			Intent bind = new Intent().putExtra("name", ui.getStringExtra("name")).putExtra("url", ui.getStringExtra("url"))
					.setAction(ClientUpdateService.ACTION_BIND).setClass(app, ClientUpdateService.class);
			ClientUpdateService svc = Robolectric.buildService(ClientUpdateService.class, bind).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ClientUpdateService.class), svc.onBind(bind));
			final ClientUpdateActivity cua = open(ClientUpdateActivity.class, ui);
			final Intent[] install = { null };
			// Each poll drains the started activities and keeps the last ACTION_VIEW; done once
			// the screen has finished.
			Host.waitFor(() -> {
				for (Intent i; (i = next()) != null;)
					if (Intent.ACTION_VIEW.equals(i.getAction()))
						install[0] = i;
				return install[0] != null && cua.isFinishing();
			});
			// The install intent views a non-empty downloaded file as an APK.
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertTrue(new File(install[0].getData().getPath()).length() > 0);
		} finally {
			client.addProperty("version", 1);
		}
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void loginAccountTypeFollowsTheInput() throws Exception {
		// An email account with no accountType property.
		JsonObject u = new JsonObject();
		u.addProperty("id", 1102);
		u.addProperty("account", "mail1102@example.com");
		u.addProperty("password", EncryptUtils.getBase64MD5("123456"));
		server.table("users").add(u);
		final LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.editAccount, "");
		click(login, R.id.login_button);
		// Empty input gets the empty-field toast at once and abc the format toast; an email
		// address logs in as account type 3, where phone numbers give 2.
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editAccount, "abc");
		type(login, R.id.editPassword, "123456");
		click(login, R.id.login_button);
		assertEquals("您输入的账号格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editAccount, "mail1102@example.com");
		click(login, R.id.login_button);
		Host.waitFor(() -> login.isFinishing());
		assertEquals(3, AccountManager.getInstance().getUserInfo().getAccountType());
	}

	@Test
	public void registerFieldChecks() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		// Each row fills the five fields in the order of ids and names the toast expected. Each
		// row fixes the field the one before failed on, so the checks come in order: phone
		// account, matching passwords, 6 to 20 characters, email format, a code, then the
		// agreement.
		String[][] steps = { { "", "", "", "", "", "请使用手机号作为账号" }, { "13900000013", "", "", "", "", "两次密码输入不一致" },
				{ "13900000013", "abcdef", "abcdeg", "", "", "两次密码输入不一致" }, { "13900000013", "abc", "abc", "", "", "请输入6到20位的密码" },
				{ "13900000013", "abcdef", "abcdef", "bad", "", "邮箱格式不正确" }, { "13900000013", "abcdef", "abcdef", "a@b.cn", "", "请输入验证码" },
				{ "13900000013", "abcdef", "abcdef", "a@b.cn", "1", "您尚未同意《用户注册协议》" } };
		((CheckBox) reg.findViewById(R.id.cbPact)).setChecked(false);
		int[] ids = { R.id.editAccount, R.id.editPassword, R.id.editPassword2, R.id.editEmail, R.id.editVerifyCode };
		for (String[] s : steps) {
			for (int i = 0; i < ids.length; i++)
				type(reg, ids[i], s[i]);
			click(reg, R.id.register_button);
			assertEquals(s[5], ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) reg.findViewById(R.id.cbPact)).setChecked(true);
		// With the agreement checked, code 1 is rejected and no user is created.
		click(reg, R.id.register_button);
		toastIs("验证码错误!");
		assertNull(serverUser("13900000013"));
		type(reg, R.id.editAccount, "123");
		// Asking for a code with a non-phone account is refused with a toast.
		click(reg, R.id.getVerifyCode);
		assertEquals("请使用手机号码作为注册账号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerOpenedFromLoginLeavesTheLoginOpenOnBack() throws Exception {
		final List<Boolean> got = new ArrayList<Boolean>();
		// appAuthorize with true opens the login screen and reports through the listener.
		AccountManager.appAuthorize(true, new Listener<Boolean, Void>() {
			@Override
			public void onCallBack(Boolean status, Void reply) {
				got.add(status);
			}
		});
		final LoginActivity login = open(LoginActivity.class, next());
		click(login, R.id.newAccount);
		RegisterActivity reg = open(RegisterActivity.class, next());
		// Back finishes registration without calling the listener; the login screen stays, and its
		// login later reports TRUE.
		reg.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(reg.isFinishing());
		assertTrue(got.isEmpty());
		type(login, R.id.editAccount, "13012345678");
		type(login, R.id.editPassword, "123456");
		click(login, R.id.login_button);
		Host.waitFor(() -> !got.isEmpty());
		assertEquals(Boolean.TRUE, got.get(0));
	}

	@Test
	public void passwordChangeCodesShownAsMapped() throws Exception {
		addServerUser(1302, "13700001302");
		login("13700001302", "123456");
		// Removed from the server after login, so the change request finds no account.
		server.table("users").remove(serverUser("13700001302"));
		AlterPassword alter = open(AlterPassword.class, new Intent(app, AlterPassword.class));
		// Local checks in order: empty old, empty new, fewer than six characters, mismatch; each
		// row changes only what the next check reads.
		String[][] steps = { { "", "", "", "原密码不能为空" }, { "1", "", "", "新密码不能为空" }, { "1", "12345", "12345", "新密码不能少于6位数" },
				{ "1", "123456", "123457", "新密码两次输入不一致" } };
		for (String[] s : steps) {
			type(alter, R.id.etOld, s[0]);
			type(alter, R.id.etNew1, s[1]);
			type(alter, R.id.etNew2, s[2]);
			alter.findViewById(android.R.id.button2).performClick();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// Now valid locally, with old password 1 still typed; the server answers 账号错误 and the
		// screen stays open.
		type(alter, R.id.etNew2, "123456");
		alter.findViewById(android.R.id.button2).performClick();
		toastIs("账号错误");
		assertFalse(alter.isFinishing());
	}

	@Test
	public void updateVersionCompareAndForcedDialog() throws Exception {
		AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
		final List<Integer> codes = new ArrayList<Integer>();
		Listener<Void, Integer> l = new Listener<Void, Integer>() {
			@Override
			public void onCallBack(Void s, Integer r) {
				codes.add(r);
			}
		};
		com.jalnefen.pms.core.pojo.ClientInfo info = new com.jalnefen.pms.core.pojo.ClientInfo();
		info.setFilePath(ContentServer.BASE + "/files/app/client.apk");
		info.setVersion(1);
		// Codes in call order: version 1 gives 1, version 2 with force gives 2 and a dialog whose
		// negative button reads 退出, and null info gives 0.
		com.ng.ClientUpdate.checkClientUpdate(about, info, l);
		info.setVersion(2);
		info.setForceUpdate(true);
		com.ng.ClientUpdate.checkClientUpdate(about, info, l);
		assertEquals("退出", ((TextView) dialog().findViewById(R.id.button2)).getText().toString());
		dialog().dismiss();
		com.ng.ClientUpdate.checkClientUpdate(about, null, l);
		assertEquals("[1, 2, 0]", codes.toString());

		// no client info from the server: the progress dialog closes and the failure is told
		server.http().createContext("/pms-service/client/client_last", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		try {
			click(about, R.id.update);
			// Progress dialog 1 is up right after the click and gone once the failure toast shows.
			assertNotNull(shadowOf(about).getDialogById(1));
			toastIs("联网不成功");
			assertNull(shadowOf(about).getDialogById(1));
		} finally {
			server.http().removeContext("/pms-service/client/client_last");
		}
	}

	@Test
	public void updateScreenCancelsOrGoesToBackground() throws Exception {
		String[] actions = { ClientUpdateService.ACTION_BACKSTAGE, ClientUpdateService.ACTION_STOP };
		// Round 0 presses positive and must start ACTION_BACKSTAGE, round 1 presses negative and
		// must start ACTION_STOP; both finish the screen.
		for (int k = 0; k < 2; k++) {
			Intent i = new Intent(app, ClientUpdateActivity.class).putExtra("name", "更新下载").putExtra("url", ContentServer.BASE + "/files/app/client.apk");
			ActivityController<ClientUpdateActivity> c = Robolectric.buildActivity(ClientUpdateActivity.class, i).create();
			ClientUpdateActivity cua = c.get();
			// create alone starts the service with ACTION_START.
			assertNotNull(service(ClientUpdateService.ACTION_START));
			// left and come back to: the dialog shows again
			c.start().resume().pause().stop().restart().start().resume();
			assertTrue(dialog().isShowing());
			button(k == 0 ? 1 : 2);
			assertNotNull(service(actions[k]));
			assertTrue(cua.isFinishing());
		}
	}
}
