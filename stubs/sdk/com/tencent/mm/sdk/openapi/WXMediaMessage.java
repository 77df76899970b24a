// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.WXMediaMessage
// (not served by any registry in this package): only the members this app calls.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	/** The thumbnail, at most 32 KB. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/** The content of a message. */
	public interface IMediaObject {
		boolean checkArgs();
	}

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	boolean checkArgs() {
		if (thumbData != null && thumbData.length > 32 * 1024) {
			return false;
		}
		if (title != null && title.length() > 512) {
			return false;
		}
		if (description != null && description.length() > 1024) {
			return false;
		}
		return mediaObject != null && mediaObject.checkArgs();
	}
}
