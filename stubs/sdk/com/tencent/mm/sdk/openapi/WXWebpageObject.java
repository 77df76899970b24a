// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.WXWebpageObject
// (not served by any registry in this package): only the members this app calls.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10 * 1024;
	}
}
