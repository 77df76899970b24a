// Stand-in for the Sina Weibo Android SDK 2.x class com.weibo.sdk.android.WeiboDialogError
// (not served by any registry): only the members this app calls.
package com.weibo.sdk.android;

/**
 * An error of the authorize page (getMessage is inherited).
 */
public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
