// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.IYXAPI
// (not served by any registry): only the members this app calls.
package im.yixin.sdk.api;

public interface IYXAPI {
	boolean registerApp();

	boolean isYXAppInstalled();

	boolean sendRequest(BaseReq req);
}
