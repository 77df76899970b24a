// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (old jar; not
// served by any registry): only the members this app calls. Nothing is reported anywhere:
// sessions are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		Log.v(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.v(TAG, "onPause " + context.getClass().getName());
	}

	/** Would report uncaught errors: none are collected here. */
	public static void onError(Context context) {
	}
}
