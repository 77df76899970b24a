package com.ng.downloader.core;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

import org.ql.utils.debug.QLLog;

/**
 * A serializable record of one download: source URL, target directory and file, optional request
 * headers, and the progress counters shared by the downloading thread and the speed timer. uuid is
 * generated when none is given, and it is the key the manager and the thread pool use to find the
 * task. State is one of six int constants; setState ignores any other value. Progress fields are
 * read and written through synchronized accessors.
 */
public class Downloader implements Serializable {
	private static final long serialVersionUID = 958012318074586960L;
	private static final String TAG = Downloader.class.getSimpleName();

	private String uuid = null;
	private String resourceUrl = null;
	private String fileDirectory = null;

	private String label = null;

	private int contentType = 0;

	private int videoId = 0;
	private String fileName = null;
	private int curLength;
	private int speed;
	private String connMessage = null;

	private String type = null;

	private boolean isFinished = false;

	private boolean select = false;

	public boolean isFinished() {
		// Both the flag and the length must agree. With size 1000 and curLength 999 this is false
		// even after setFinished(true). With the default size -1, the flag alone decides.
		return isFinished && curLength >= size;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	/**
	 * 是否失败
	 */
	public boolean isTaskFailed() {
		// True only in STATE_FAILED; every other state returns false.
		boolean hasPartFailed = false;
		if (this.getState() == STATE_FAILED) {
			hasPartFailed = true;
		} else if (this.getState() == STATE_FINISHED) {
			hasPartFailed = false;
		}
		QLLog.i(TAG, this.fileName + " task failed " + hasPartFailed);
		return hasPartFailed;
	}

	/**
	 * -1 means unknown; DownloadManager asks the server for the size when this is 0 or less.
	 */
	private int size = -1;

	/**
	 * The numeric order matters: DownloadManager treats 0 to 2 as active and values below
	 * STATE_PAUSED as pausable.
	 */
	public static final int STATE_WAIT = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_FINISHED = 4;
	public static final int STATE_FAILED = 5;
	/**
	 * A new task starts as paused, so resumeResourceDownload starts a connection for it instead of
	 * treating it as already running.
	 */
	private int state = STATE_PAUSED;
	/**
	 * Stays null until the first setConnProperty; passed as request headers when the manager asks
	 * for the size.
	 */
	private HashMap<String, String> connProperties = null;
	/**
	 * curLength at the previous speed sample; the difference gives bytes per interval.
	 */
	private int preLength = 0;

	public Downloader(String url, String uuid, String label, String fileDirectory, String fileName) {
		// A null or empty uuid is replaced by a random one, so every task has a key.
		this.uuid = TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid;
		this.resourceUrl = url;
		this.label = label;
		this.fileDirectory = fileDirectory;
		this.fileName = fileName;
	}

	public String getUUID() {
		return uuid;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getFileDirectory() {
		return fileDirectory;
	}

	public String getLabel() {
		// Falls back to the file name when no label was given.
		return !TextUtils.isEmpty(label) ? label : fileName;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getFileName() {
		return fileName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		// Values outside 0 to 5 are ignored and the current state is kept.
		switch (state) {
			case STATE_WAIT :
			case STATE_CONNECTING :
			case STATE_DOWNLOADING :
			case STATE_PAUSED :
			case STATE_FINISHED :
			case STATE_FAILED :
				this.state = state;
				break;
		}
	}

	/**
	 * Synchronized because the download thread writes this while the timer reads it.
	 */
	public synchronized void setCurLength(int curLength) {
		this.curLength = curLength;
	}

	public synchronized int getCurLength() {
		return curLength;
	}

	public synchronized int getSpeed() {
		return speed;
	}

	public synchronized void setSpeed(int speed) {
		this.speed = speed;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public synchronized int getPreLength() {
		return preLength;
	}

	public synchronized void setPreLength(int preLength) {
		this.preLength = preLength;
	}

	public String getConnMessage() {
		return connMessage;
	}

	public void setConnMessage(String connMessage) {
		this.connMessage = connMessage;
	}

	public void setConnProperty(String key, String value) {
		if (connProperties == null) {
			connProperties = new HashMap<String, String>();
		}
		connProperties.put(key, value);
	}

	public HashMap<String, String> getConnProperties() {
		return connProperties;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append(Downloader.TAG + "[").append("name:" + fileName + "| ").append("size:" + size + "| ").append("isfinished:" + isFinished + "| ").append("curlen:" + preLength + "| ").append("uuid:" + uuid + "| ").append("fileDirectory:" + fileDirectory + "| ").append("url:" + resourceUrl).append("]");

		return sb.toString();

	}
}
