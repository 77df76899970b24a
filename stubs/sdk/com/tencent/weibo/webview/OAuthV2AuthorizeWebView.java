// Stand-in for the Tencent Weibo Android SDK v2 activity
// com.tencent.weibo.webview.OAuthV2AuthorizeWebView (not served by any registry). There is no
// sign-in page here: the request in extra "oauth" is granted a token built from it and returned
// with result code 2 in extra "oauth", as the page does after the user signs in.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.weibo.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity {
	public static final int RESULT_CODE = 2;
	/** Seconds a granted token lasts. */
	private static final String EXPIRES_IN = "604800";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (oAuth == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (TextUtils.isEmpty(oAuth.getClientId())) {
			oAuth.setStatus(1);
		} else {
			// The openid is fixed per app, so signing in again gives the same account.
			String openid = String.format("%032X", (long) (oAuth.getClientId() + "|" + oAuth.getRedirectUri()).hashCode() & 0xffffffffL);
			oAuth.setAccessToken(Long.toHexString(System.currentTimeMillis()) + oAuth.getClientId());
			oAuth.setExpiresIn(EXPIRES_IN);
			oAuth.setOpenid(openid);
			oAuth.setOpenkey(Integer.toHexString(openid.hashCode()).toUpperCase());
			oAuth.setStatus(0);
		}
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}
}
