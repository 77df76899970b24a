/*
 * Describes one encoded file of a video: a usage code and label, the file name, the length and up
 * to three stream addresses. The player takes the first non-null address in the order http, m3u8,
 * rtsp, and uses the label as the clarity name.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 视频媒体文件 实体类
 */
public class VideoMedia {
	/**
	 * Compared with String.equals, so " 1" or "01" does not match. The player leaves code "1"
	 * entries out of playback but keeps them for downloads.
	 */
	private String mediaUsageCode; // compared as text: "1"
	private String mediaUsageDesc;
	private String mediaFileName;
	/**
	 * Kept as text; any caller that needs a number parses it itself.
	 */
	private String duration; // seconds, as text
	private String httpUrl;
	private String m3u8Url;
	private String rtspUrl;
	public String getMediaUsageCode() {
		return mediaUsageCode;
	}
	public void setMediaUsageCode(String mediaUsageCode) {
		this.mediaUsageCode = mediaUsageCode;
	}
	public String getMediaUsageDesc() {
		return mediaUsageDesc;
	}
	public void setMediaUsageDesc(String mediaUsageDesc) {
		this.mediaUsageDesc = mediaUsageDesc;
	}
	public String getMediaFileName() {
		return mediaFileName;
	}
	public void setMediaFileName(String mediaFileName) {
		this.mediaFileName = mediaFileName;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getHttpUrl() {
		return httpUrl;
	}
	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}
	public String getM3u8Url() {
		return m3u8Url;
	}
	public void setM3u8Url(String m3u8Url) {
		this.m3u8Url = m3u8Url;
	}
	public String getRtspUrl() {
		return rtspUrl;
	}
	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}
}
