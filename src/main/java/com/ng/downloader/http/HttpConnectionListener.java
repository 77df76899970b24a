/*
 * Callbacks for connection progress and errors, each tagged with the request UUID.
 */
package com.ng.downloader.http;

public interface HttpConnectionListener {
	void onConnecting(String uuid);
	void onConnected(String uuid);
	void onError(int errCode,String uuid);

}
