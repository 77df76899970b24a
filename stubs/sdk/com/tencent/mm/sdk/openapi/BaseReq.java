// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.BaseReq
// (not served by any registry in this package): only the members this app calls.
package com.tencent.mm.sdk.openapi;

/** A request to the WeChat client. */
public abstract class BaseReq {
	public String transaction;

	/** Whether the request may be sent: the client refuses it otherwise. */
	abstract boolean checkArgs();
}
