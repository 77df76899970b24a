/*
 * Forwards to android.util.Log at verbose, debug, info and error level, but only while the static
 * debug flag is true.
 */
package org.ql.utils.debug;

import android.util.Log;

/**
 * 日志输出, 由debug开关控制.
 */
public class QLLog {
	private static final String TAG = "QLLog";
	/** 为false时不输出任何日志. */
	public static boolean debug = true;

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		if (debug)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (debug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (debug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (debug)
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
