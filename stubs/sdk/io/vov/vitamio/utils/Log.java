// Stand-in for Vitamio's io.vov.vitamio.utils.Log (Vitamio is not served by any registry): only
// the members this app calls, written to the Android log.
package io.vov.vitamio.utils;

public class Log {
	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
