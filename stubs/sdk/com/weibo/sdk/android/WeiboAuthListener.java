// Stand-in for the Sina Weibo Android SDK 2.x interface com.weibo.sdk.android.WeiboAuthListener
// (not served by any registry).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values holds access_token, expires_in (seconds) and uid. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
