// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.IWXAPI
// (not served by any registry in this package): only the members this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean openWXApp();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
