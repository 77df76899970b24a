// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.BaseReq
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

/** A request to the Yixin client. */
public abstract class BaseReq {
	public String transaction;

	/** Whether the request may be sent: the client refuses it otherwise. */
	abstract boolean checkArgs();
}
