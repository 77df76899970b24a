package com.ng.superuser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import smc.ng.ydtv.a.R;

/**
 * Shows the operator's order page (extra "url") and reports the outcome once, as broadcast
 * "action.pay" with boolean "result": true only when the page goes on to an address whose
 * "result" parameter is "1" or "true"; closing, BACK or any other result report false.
 */
public class PayActivity extends Activity implements View.OnClickListener {

	public final static String ACTION = "action.pay";
	public final static String EXTRA_RESULT = "result";

	/**
	 * Ensures the broadcast goes out once, even when result() and onDestroy both report.
	 */
	private boolean reported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		findViewById(R.id.close).setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An address carrying a result parameter ends the flow without being loaded; any
				// other address loads in this same WebView.
				String result = Uri.parse(url).getQueryParameter(EXTRA_RESULT);
				if (result != null) {
					// Only "1", or "true" in any letter case, counts as paid; for example "0" or
					// "yes" report false.
					result("1".equals(result) || "true".equalsIgnoreCase(result));
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url there is no order page, so report false and close at once.
		if (url == null) {
			result(false);
			return;
		}
		webView.loadUrl(url);
	}

	private void result(boolean paid) {
		// Reports first, because finish alone would let onDestroy send false.
		report(paid);
		finish();
	}

	private void report(boolean paid) {
		if (!reported) {
			reported = true;
			Intent intent = new Intent(ACTION);
			intent.putExtra(EXTRA_RESULT, paid);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
		result(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK never steps back through page history; it always ends the flow as not paid.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Superuser's receiver waits for exactly one answer.
		report(false);
		super.onDestroy();
	}
}
