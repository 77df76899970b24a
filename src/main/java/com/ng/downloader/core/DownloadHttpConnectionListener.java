/*
 * Callbacks, keyed by task UUID, for a transfer's failure, progress or pause, and completion.
 */
package com.ng.downloader.core;

import com.ng.downloader.http.HttpConnectionListener;

public interface DownloadHttpConnectionListener extends HttpConnectionListener {
	
	public void onTransError(String uuid);
	
	public void onTransProgress(String uuid);
	
	public void onTransferred(String uuid);

}
