// Stand-in for the Sina Weibo Android SDK 2.x class com.weibo.sdk.android.WeiboException
// (not served by any registry): only the members this app calls.
package com.weibo.sdk.android;

/**
 * An API error: the reply body as message and the HTTP status code.
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = -1;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
