// Stand-in for the Yixin Android SDK type im.yixin.sdk.util.SDKLogger
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.util;

public class SDKLogger {
	private static boolean openInfoLogger;

	private SDKLogger() {
	}

	/** Turns the SDK's info log on or off. */
	public static void setOpenInfoLogger(boolean open) {
		openInfoLogger = open;
	}
}
