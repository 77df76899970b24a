package com.pelvovex.android.framework.util;

import android.util.Log;

import com.pelvovex.android.framework.util.log.ILogger;
import com.pelvovex.android.framework.util.log.LoggerConfig;

/**
 * 日志工具：LoggerConfig 打开时写到 logcat。
 */
public class JPLogger {
	private static ILogger logger = new LogcatLogger();

	public static void d(String tag, String message) {
		if (LoggerConfig.isDEBUG()) {
			logger.d(tag, message);
		}
	}

	public static void d(Object tag, String message) {
		d(tag == null ? "JPLogger" : tag.getClass().getSimpleName(), message);
	}

	private static class LogcatLogger implements ILogger {
		public void open() {
		}

		public void close() {
		}

		public void d(String tag, String message) {
			Log.d(tag, String.valueOf(message));
		}

		public void e(String tag, String message) {
			Log.e(tag, String.valueOf(message));
		}

		public void i(String tag, String message) {
			Log.i(tag, String.valueOf(message));
		}

		public void w(String tag, String message) {
			Log.w(tag, String.valueOf(message));
		}

		public void v(String tag, String message) {
			Log.v(tag, String.valueOf(message));
		}

		public void println(int priority, String tag, String message) {
			Log.println(priority, tag, String.valueOf(message));
		}
	}
}
