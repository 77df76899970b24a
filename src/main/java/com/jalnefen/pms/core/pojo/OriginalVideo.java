package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 原创视频 实体类
 */
public class OriginalVideo {
	private int id;
	private int userId;
	private String description;
	private String videoSrc; // FTP path, e.g. video/20240101120000000.mp4
	/**
	 * For example, 90 stands for 1 minute 30 seconds.
	 */
	private int videoTime; // seconds
	private Date createTime;
	private int upCount;
	private int downCount;
	private int playCount;
	private int copyrightId;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getVideoSrc() {
		return videoSrc;
	}
	public void setVideoSrc(String videoSrc) {
		this.videoSrc = videoSrc;
	}
	public int getVideoTime() {
		return videoTime;
	}
	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getUpCount() {
		return upCount;
	}
	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}
	public int getDownCount() {
		return downCount;
	}
	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public int getCopyrightId() {
		return copyrightId;
	}
	public void setCopyrightId(int copyrightId) {
		this.copyrightId = copyrightId;
	}
}
