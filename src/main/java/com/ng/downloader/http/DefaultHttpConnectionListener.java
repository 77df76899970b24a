/*
 * Listener that also receives the response body as bytes.
 */
package com.ng.downloader.http;

public interface DefaultHttpConnectionListener extends HttpConnectionListener {

	void onResponse(byte[] data);

}
