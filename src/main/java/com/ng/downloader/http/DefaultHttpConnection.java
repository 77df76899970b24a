/*
 * Buffers the response stream fully in memory, then passes the bytes to a
 * DefaultHttpConnectionListener. The connection-failure and finished hooks do nothing here.
 */
package com.ng.downloader.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the whole response body and hands it to the listener's onResponse.
 */
public class DefaultHttpConnection extends HttpConnection {

	public DefaultHttpConnection(HttpRequest request, DefaultHttpConnectionListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	public void handleResponse(InputStream in, int responseCode) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// The cast holds for any listener set by this constructor. With a null listener the stream
		// is still read to the end and the bytes are dropped.
		if (listener != null) {
			((DefaultHttpConnectionListener) listener).onResponse(out.toByteArray());
		}
	}

	@Override
	public void handleConnectingFail() {
	}

	@Override
	public void handleConnectionFinished() {
	}
}
