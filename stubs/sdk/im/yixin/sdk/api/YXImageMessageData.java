// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.YXImageMessageData
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {
	public String imageUrl;

	@Override
	public boolean checkArgs() {
		return imageUrl != null && imageUrl.length() > 0 && imageUrl.length() <= 10 * 1024;
	}
}
