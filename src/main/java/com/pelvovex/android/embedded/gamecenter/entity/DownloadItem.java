/*
 * Mutable snapshot of one game's download, with getters and setters only. Nothing ties progress to
 * the byte counts, so whoever updates them must keep them in step.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 一个游戏的下载状态（状态值同 DownloadManager.STATUS_*）。
 */
public class DownloadItem extends JPBaseEntity {
	private static final long serialVersionUID = 123593603822929L;
	/**
	 * downloadId is numeric and separate from the string id.
	 */
	private long downloadId;
	private String id;
	/**
	 * Both byte counts are long, so sizes above 2 GB fit.
	 */
	private long totalBytes;
	private long currentBytes;
	private int status;
	private int progress;
	/**
	 * Stays null until set.
	 */
	private String localUri;

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getLocalUri() {
		return localUri;
	}

	public void setLocalUri(String localUri) {
		this.localUri = localUri;
	}
}
