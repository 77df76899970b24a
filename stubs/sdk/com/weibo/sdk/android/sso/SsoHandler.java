// Stand-in for the Sina Weibo Android SDK 2.x class com.weibo.sdk.android.sso.SsoHandler
// (not served by any registry): only the members this app calls. There is no Weibo client or
// sign-in page here: authorizing grants a token built from the request (app key, redirect URL).
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {
	/** Seconds a granted token lasts. */
	private static final String EXPIRES_IN = "604800";

	private final Activity mAuthActivity;

	public SsoHandler(Activity activity, Weibo weibo) {
		mAuthActivity = activity;
	}

	/**
	 * Answers on the main looper, as the authorize page would: onComplete with access_token,
	 * expires_in and uid, or onWeiboException when the request names no app key. The uid is
	 * fixed per app key, so signing in again gives the same account.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final String appKey = Weibo.app_key;
		final String redirectUrl = Weibo.redirecturl;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(appKey)) {
					listener.onWeiboException(new WeiboException(
							"{\"error\":\"invalid_client\",\"error_code\":21324}", 400));
					return;
				}
				long uid = 1000000000L + ((appKey + "|" + redirectUrl).hashCode() & 0x7fffffffL);
				Bundle values = new Bundle();
				values.putString("access_token", "2.00" + Long.toHexString(uid)
						+ Long.toHexString(System.currentTimeMillis()) + appKey);
				values.putString("expires_in", EXPIRES_IN);
				values.putString("uid", Long.toString(uid));
				listener.onComplete(values);
			}
		});
	}

	/** No Weibo client is started for a result here, so there is nothing to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
