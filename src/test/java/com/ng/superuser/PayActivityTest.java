/*
 * Checks that PayActivity reports its outcome once, as a boolean result extra on an action.pay
 * broadcast. open() registers a receiver that appends each result to the list, then starts the
 * page with an order URL. navigate() calls the WebView client's shouldOverrideUrlLoading directly
 * with a URL, as a page load would, and returns its answer.
 */
package com.ng.superuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import smc.ng.ydtv.a.R;

/** The pay page answers Superuser once, through "action.pay" with a boolean "result". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayActivityTest {

	/**
	 * Filled by the receiver; with one receiver per open(), the second test can collect more than
	 * one entry.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();

	private ActivityController<PayActivity> open() {
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				results.add(intent.getBooleanExtra("result", false));
			}
		}, new IntentFilter("action.pay"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
		intent.putExtra("url", "http://127.0.0.1:7070/pay/order.jsp?PRODUCT_CODE=1001");
		return Robolectric.buildActivity(PayActivity.class, intent).setup();
	}

	private boolean navigate(PayActivity activity, String url) {
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void paidPageReportsTrueOnce() {
		ActivityController<PayActivity> controller = open();
		PayActivity activity = controller.get();
		// An intermediate page in the flow sends nothing.
		navigate(activity, "http://127.0.0.1:7070/pay/step2.jsp");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
		// A done URL with result=1 finishes the activity.
		navigate(activity, "http://127.0.0.1:7070/pay/done.jsp?result=1");
		assertTrue(activity.isFinishing());
		// After full teardown and a looper run there is exactly one true, so destroying the page
		// sends no second result.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertTrue(results.get(0));
	}

	@Test
	public void closingOrFailedPageReportsFalse() {
		PayActivity activity = open().get();
		// The close button reports false once.
		activity.findViewById(R.id.close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(Boolean.FALSE, results.get(0));

		results.clear();
		// A second receiver is now registered as well, so only the last entry is checked.
		PayActivity second = open().get();
		navigate(second, "http://127.0.0.1:7070/pay/done.jsp?result=0");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
		assertEquals(Boolean.FALSE, results.get(results.size() - 1));
	}
}
