package com.pelvovex.android.framework.util.log;

/**
 * 日志开关。
 */
public class LoggerConfig {
	private static boolean DEBUG = true;

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}
}
