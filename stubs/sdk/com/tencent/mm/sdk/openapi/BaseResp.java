// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.BaseResp
// (not served by any registry in this package): only the members this app calls.
package com.tencent.mm.sdk.openapi;

/** The WeChat client's answer to a request: errCode 0 means done. */
public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
}
