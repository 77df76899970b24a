// Stand-in for the Sina Weibo Android SDK 2.x class com.weibo.sdk.android.Weibo
// (not served by any registry): only the members this app calls.
package com.weibo.sdk.android;

/**
 * Holds the app key and redirect URL that authorization requests are made with.
 */
public class Weibo {
	public static String app_key = "";
	public static String redirecturl = "";
	private static Weibo mWeiboInstance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		app_key = appKey;
		redirecturl = redirectUrl;
		return mWeiboInstance;
	}
}
