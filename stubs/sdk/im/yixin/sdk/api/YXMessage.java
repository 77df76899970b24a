// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.YXMessage
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public class YXMessage {
	public String title;
	public String description;
	/** The thumbnail, at most 64 KB. */
	public byte[] thumbData;
	public YXMessageData messageData;

	/** The content of a message. */
	public interface YXMessageData {
		boolean checkArgs();
	}

	public YXMessage() {
	}

	public YXMessage(YXMessageData messageData) {
		this.messageData = messageData;
	}

	boolean checkArgs() {
		if (thumbData != null && thumbData.length > 64 * 1024) {
			return false;
		}
		return messageData != null && messageData.checkArgs();
	}
}
