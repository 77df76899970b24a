// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.WXTextObject
// (not served by any registry in this package): only the members this app calls.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	@Override
	public boolean checkArgs() {
		return text != null && text.length() > 0 && text.length() <= 10 * 1024;
	}
}
