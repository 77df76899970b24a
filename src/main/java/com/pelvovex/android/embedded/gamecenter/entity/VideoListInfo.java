/*
 * Holds one page of VideoInfo entries with an ErrorInfo and a haveMore flag; the list and error
 * object start as empty instances, and the getters return those same objects rather than copies.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

import java.util.ArrayList;

/**
 * 游戏视频列表Info
 */
public class VideoListInfo extends JPBaseEntity {
	private static final long serialVersionUID = 3427337094514418799L;
	private ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
	private ErrorInfo errorInfo = new ErrorInfo();
	/**
	 * Starts false until setHaveMore is called.
	 */
	private boolean haveMore;

	public ArrayList<VideoInfo> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<VideoInfo> videos) {
		this.videos = videos;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public boolean isHaveMore() {
		return haveMore;
	}

	public void setHaveMore(boolean haveMore) {
		this.haveMore = haveMore;
	}
}
