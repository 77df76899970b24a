// Stand-in for the Sina Weibo Android SDK 2.x interface com.weibo.sdk.android.net.RequestListener
// (not served by any registry).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	/** The reply body (JSON) of a successful request. */
	void onComplete(String response);

	void onIOException(IOException e);

	/** A reply with an error status: its body is the message. */
	void onError(WeiboException e);
}
