// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.YXTextMessageData
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {
	public String text;

	@Override
	public boolean checkArgs() {
		return text != null && text.length() > 0 && text.length() <= 10 * 1024;
	}
}
