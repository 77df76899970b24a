// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.IWXAPIEventHandler
// (not served by any registry in this package).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
