/*
 * Holds one game's listing data as plain string fields with getters and setters on the framework
 * base entity: id, name, icon and download addresses, rating, type, developers, size, package
 * name, version, introduction and update time. The only number is the download count, kept as a
 * long. A second constructor copies every field from a detail object, converting its text download
 * count into that long.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 游戏。
 */
public class GameInfo extends JPBaseEntity {
	private static final long serialVersionUID = 847723226941776L;
	private String gameId;
	private String gameName;
	private String iconUrl;
	private String downloadUrl;
	private String star;
	private String gameType;
	/**
	 * Kept as a long, the type Utils.formatDownloadTimes accepts.
	 */
	private long downloadTimes;
	private String developers;
	private String size;
	private String packageName;
	private String version;
	private String introduction;
	private String updateTime;

	public GameInfo() {
	}

	/**
	 * 由详情构造，下载次数由字符串转为数字（非数字时为 0）。
	 */
	public GameInfo(GameDetailInfo detail) {
		// The detail is read with no null check, so passing null throws NullPointerException here.
		gameId = detail.getGameId();
		gameName = detail.getGameName();
		iconUrl = detail.getIconUrl();
		downloadUrl = detail.getDownloadUrl();
		star = detail.getStar();
		gameType = detail.getGameType();
		// Long.parseLong accepts only a plain integer. For example "12000" gives 12000, while
		// "1.2万", an empty string, a value beyond the long range or null all throw
		// NumberFormatException, and each of these is stored as 0.
		try {
			downloadTimes = Long.parseLong(detail.getDownloadTimes());
		} catch (NumberFormatException e) {
			downloadTimes = 0;
		}
		developers = detail.getDeveopers();
		size = detail.getSize();
		packageName = detail.getPackageName();
		version = detail.getVersion();
		introduction = detail.getIntroduction();
		updateTime = detail.getUpdateTime();
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public long getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getDevelopers() {
		return developers;
	}

	public void setDevelopers(String developers) {
		this.developers = developers;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
