/*
 * Drives Superuser's paid-content check, phone verification, pay and order-status pages, and
 * log-off against the ContentServer, with a SIM and device id set on the telephony shadow.
 * Superuser.isSuper takes an activity, a content id and type, and answers through the listener,
 * whose values collect in answers in order. If no phone is known it starts PhoneVerify, and for
 * unpaid content it starts PayActivity without answering until that page closes. SMS codes are
 * read back from the server, and a payment counts only after server.markPaid.
 */
package com.ng.superuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.ng.Host;
import com.ng.activity.more.MoreActivity;
import com.ng.util.Listener;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.utils.QLSystemParams;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** The paid-content check as the player calls it, the phone verification, the pay page, service order, log-off. */
@RunWith(RobolectricTestRunner.class)
public class SuperuserJobsTest {

	private Application app;
	private ContentServer server;
	private Activity player;
	private final List<Boolean> answers = new ArrayList<Boolean>();
	/**
	 * Each reply is appended, so answers.get(n) is the nth answer given.
	 */
	private final Listener<Boolean, Void> answer = new Listener<Boolean, Void>() {
		@Override
		public void onCallBack(Boolean ok, Void v) {
			answers.add(ok);
		}
	};

	@Before
	public void boot() throws Exception {
		app = Host.boot();
		server = ContentServer.start();
		sim("460010123450035");
		player = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A SIM in the phone (null: none); the device parameters are read afresh from this app. */
	private void sim(String imsi) throws Exception {
		// Granted first so the SIM and device queries are permitted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setDeviceId("860000000000035");
		// The cached instance is a private static field, so it is nulled by reflection, with a
		// null target, forcing the next use to build it again.
		Field f = QLSystemParams.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private Intent started(final Class<?> c) throws Exception {
		// Peeks without consuming until an intent for c is at the front, then takes it; a
		// different intent ahead of it blocks until the wait times out.
		Host.waitFor(() -> {
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && c.getName().equals(i.getComponent().getClassName());
		});
		return shadowOf(app).getNextStartedActivity();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The page the pay screen's WebView was given, as served. */
	private static String served(PayActivity page) throws Exception {
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The \A delimiter matches only at the start of input, so next() returns the whole page
		// body.
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void unknownPhoneIsVerifiedBySmsThenUnpaidContentOpensThePayPage() throws Exception {
		final String phone = "13012340035";
		Superuser.isSuper(player, 501, 1, answer);
		PhoneVerify verify = Robolectric.buildActivity(PhoneVerify.class, started(PhoneVerify.class)).setup().get();
		type(verify, R.id.editAccount, phone);
		verify.findViewById(R.id.getVerifyCode).performClick();
		// Waits for the server to have issued a code and for the get-code button to be disabled.
		Host.waitFor(() -> server.smsCode(phone) != null && !verify.findViewById(R.id.getVerifyCode).isEnabled());
		type(verify, R.id.editVerifyCode, server.smsCode(phone));
		verify.findViewById(R.id.apply).performClick();

		Intent pay = started(PayActivity.class);
		// Verification stores the phone as the local pay account and opens the pay page for
		// product 1001, with no answer given yet.
		assertEquals(phone, Superuser.getLocalPayAccount(app).getPhone());
		assertTrue(pay.getStringExtra("url").endsWith("yuetv_order_client.jsp?PRODUCT_CODE=1001"));
		assertTrue(answers.isEmpty());
		PayActivity page = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		assertTrue(served(page).contains("此处不受理付费"));
		// Closing the pay page answers false.
		page.findViewById(R.id.close).performClick();
		Host.waitFor(() -> answers.size() == 1);
		assertFalse(answers.get(0));

		// only the server's own record of a payment lets the content through
		server.markPaid(phone);
		// With the payment on record the check answers true at once and starts no pay page.
		Superuser.isSuper(player, 501, 1, answer);
		Host.waitFor(() -> answers.size() == 2);
		assertTrue(answers.get(1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceOrderOpensTheStatusPageAndLogOffRemovesThePayAccount() throws Exception {
		// Registers a pay account directly, so no verification screen appears.
		Superuser.updateLocalPayAccount(app, "13012340036");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.serviceorder).performClick();
		Intent status = started(PayActivity.class);
		assertTrue(status.getStringExtra("url").endsWith("yuetv_order_status_client.jsp?uid=13012340036"));
		assertTrue(served(Robolectric.buildActivity(PayActivity.class, status).setup().get()).contains("此处不受理付费"));

		// Log-off removes the account; a second log-off finds none and toasts that.
		more.findViewById(R.id.log_off).performClick();
		assertEquals("注销付费账号成功！", ShadowToast.getTextOfLatestToast());
		assertNull(Superuser.getLocalPayAccount(app).getPhone());
		more.findViewById(R.id.log_off).performClick();
		assertEquals("未登记付费账号！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyGuangdongUnicomNumbersGetACodeAndAWrongCodeIsRefused() throws Exception {
		Superuser.phoneVerify(player, null);
		PhoneVerify verify = Robolectric.buildActivity(PhoneVerify.class, started(PhoneVerify.class)).setup().get();
		// A 139 number is refused with a toast and gets no code.
		type(verify, R.id.editAccount, "13912340037");
		verify.findViewById(R.id.getVerifyCode).performClick();
		assertEquals("对不起，本产品仅为广东联通用户提供服务。", ShadowToast.getTextOfLatestToast());
		// A seven-digit entry is not taken as a phone number, so it only gets the prompt.
		type(verify, R.id.editAccount, "1301234");
		verify.findViewById(R.id.getVerifyCode).performClick();
		assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());

		final String phone = "18612340037";
		type(verify, R.id.editAccount, phone);
		verify.findViewById(R.id.getVerifyCode).performClick();
		Host.waitFor(() -> server.smsCode(phone) != null);
		assertNull(server.smsCode("13912340037")); // asked for before it, the refused number got none
		// Prefixing x makes the code wrong; the screen stays open and no pay account is stored.
		type(verify, R.id.editVerifyCode, "x" + server.smsCode(phone));
		verify.findViewById(R.id.apply).performClick();
		Host.waitFor(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(verify.isFinishing());
		assertNull(Superuser.getLocalPayAccount(app).getPhone());
	}

	@Test
	public void productCodeFollowsTheContentType() throws Exception {
		Superuser.updateLocalPayAccount(app, "13012340038");
		// Content type 4 opens the pay page for product 1002 without answering.
		Superuser.isSuper(player, 502, 4, answer);
		assertTrue(started(PayActivity.class).getStringExtra("url").endsWith("PRODUCT_CODE=1002"));
		// Type 7 answers true without a pay page, so it is the first entry in answers.
		Superuser.isSuper(player, 503, 7, answer);
		assertEquals(Boolean.TRUE, answers.get(0));
		// Type 2 maps to product 1001.
		Superuser.isSuper(player, 504, 2, answer);
		assertTrue(started(PayActivity.class).getStringExtra("url").endsWith("PRODUCT_CODE=1001"));
	}

	@Test
	public void withoutASimTheCheckAnswersUnpaid() throws Exception {
		// With no subscriber id the check answers false and asks for a SIM.
		sim(null);
		Superuser.isSuper(player, 505, 1, answer);
		Host.waitFor(() -> !answers.isEmpty());
		assertFalse(answers.get(0));
		assertEquals("请插上手机SIM卡再操作", ShadowToast.getTextOfLatestToast());
	}
}
