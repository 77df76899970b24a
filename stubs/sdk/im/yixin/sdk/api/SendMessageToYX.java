// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.SendMessageToYX
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public final class SendMessageToYX {
	private SendMessageToYX() {
	}

	public static class Req extends BaseReq {
		public YXMessage message;
		/** 0 a chat, 1 the friends' circle. */
		public int scene;

		@Override
		boolean checkArgs() {
			return message != null && message.checkArgs();
		}
	}
}
