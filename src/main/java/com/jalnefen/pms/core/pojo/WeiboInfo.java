/*
 * Plain bean for one user post. It carries the author and portal, the text, an optional picture
 * and attached video, the creation time, and the upload and review states with the review note. It
 * has no behaviour of its own. The two status codes are explained beside their fields, and the
 * selection flag never comes from the server data.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 微博 实体类
 */
public class WeiboInfo {
	private int id;
	private int userId;
	private String nickname;
	private int portalId;
	private String weiboContent;
	private String picPath;
	/**
	 * An int, so an unset value reads as 0.
	 */
	private int videoId;
	private String videoName;
	private String videoMp4;
	/**
	 * The setter keeps the caller's Date instance, so later changes to that object show here.
	 */
	private Date createTime;
	private int uploadStatus; // 0 uploading, 1 uploaded, 2 failed
	private int auditStatus; // 0 reviewing, 1 passed, 2 rejected
	private String auditOpinion;
	/**
	 * Selection state kept on the bean itself. A list that reuses the same objects keeps each
	 * row's check mark across redraws.
	 */
	private boolean choosed; // UI only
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
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getPortalId() {
		return portalId;
	}
	public void setPortalId(int portalId) {
		this.portalId = portalId;
	}
	public String getWeiboContent() {
		return weiboContent;
	}
	public void setWeiboContent(String weiboContent) {
		this.weiboContent = weiboContent;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public int getVideoId() {
		return videoId;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoMp4() {
		return videoMp4;
	}
	public void setVideoMp4(String videoMp4) {
		this.videoMp4 = videoMp4;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public int getAuditStatus() {
		return auditStatus;
	}
	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}
	public String getAuditOpinion() {
		return auditOpinion;
	}
	public void setAuditOpinion(String auditOpinion) {
		this.auditOpinion = auditOpinion;
	}
	/**
	 * Reads only the local selection flag; it says nothing about the server-side post.
	 */
	public boolean isChoosed() {
		return choosed;
	}
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
