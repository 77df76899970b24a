/*
 * Mutable settings holder with a getter and setter per field and no validation; every field starts
 * null or false until set.
 */
package com.pelvovex.android.embedded.gamecenter;

/**
 * 宿主应用给游戏中心的设置：应用与渠道标识、签名密钥、是否先显示下载协议、视频播放页。
 */
public class GameCenterSdkSettings {
	private String appId;
	private String channelId;
	private String appKey;
	/**
	 * Defaults to false until setShowDownloadAgreement(true) is called.
	 */
	private boolean showDownloadAgreement;
	/**
	 * Stored as a plain string; nothing here checks that it names an existing activity.
	 */
	private String videoPlayerActivity;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public boolean isShowDownloadAgreement() {
		return showDownloadAgreement;
	}

	public void setShowDownloadAgreement(boolean showDownloadAgreement) {
		this.showDownloadAgreement = showDownloadAgreement;
	}

	public String getVideoPlayerActivity() {
		return videoPlayerActivity;
	}

	public void setVideoPlayerActivity(String videoPlayerActivity) {
		this.videoPlayerActivity = videoPlayerActivity;
	}
}
