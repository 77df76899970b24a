/*
 * Callbacks from DownloadManager, each naming a task only by its UUID.
 */
package com.ng.downloader.core;

public interface UpdateListener {

	void notifyUpdate(String uuid);

	void notifyTaskCompleted(String uuid);

}
