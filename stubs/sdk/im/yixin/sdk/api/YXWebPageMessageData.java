// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.YXWebPageMessageData
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
	public String webPageUrl;

	@Override
	public boolean checkArgs() {
		return webPageUrl != null && webPageUrl.length() > 0 && webPageUrl.length() <= 10 * 1024;
	}
}
