/*
 * Holds a full game detail record as strings plus nested collections, with a getter and setter per
 * field. errorInfo and all four collections start as empty objects, so readers can skip null
 * checks unless a setter is given null. The getters hand out the live collections, so adding to a
 * returned list changes this object.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 游戏详情：基本信息、截图、资料、推荐游戏与礼包；列表默认为空。
 */
public class GameDetailInfo extends JPBaseEntity {
	private static final long serialVersionUID = 86907192696766L;
	/**
	 * A fresh ErrorInfo has code 0, so an untouched detail reads as success.
	 */
	private ErrorInfo errorInfo = new ErrorInfo();
	private String gameId;
	private String gameName;
	private String gameType;
	private String deveopers;
	/**
	 * Counts, rating and size are kept as text, so any arithmetic needs parsing first.
	 */
	private String downloadTimes;
	private String downloadUrl;
	private String star;
	private String iconUrl;
	private String size;
	private String packageName;
	private String version;
	private String introduction;
	private String updateTime;
	private String copyright;
	private String customersphone;
	private ArrayList<ScreenShotInfo> pics = new ArrayList<ScreenShotInfo>();
	/**
	 * Maps a key to a list of entities. DatasAdapter casts each element to DataInfo, so a list
	 * meant for it must hold only DataInfo.
	 */
	private HashMap<String, ArrayList<JPBaseEntity>> datas = new HashMap<String, ArrayList<JPBaseEntity>>();
	private ArrayList<RecommendationInfo> recommendations = new ArrayList<RecommendationInfo>();
	/**
	 * Same element type that EventAdapter takes, so this list can be passed to it as is.
	 */
	private ArrayList<PackageInfo> packages = new ArrayList<PackageInfo>();

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		// Setting null here makes getErrorInfo return null from then on.
		this.errorInfo = errorInfo;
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

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getDeveopers() {
		return deveopers;
	}

	public void setDeveopers(String deveopers) {
		this.deveopers = deveopers;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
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

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getCustomersphone() {
		return customersphone;
	}

	public void setCustomersphone(String customersphone) {
		this.customersphone = customersphone;
	}

	public ArrayList<ScreenShotInfo> getPics() {
		return pics;
	}

	/**
	 * Setters store the given reference without copying, and passing null replaces the empty
	 * default.
	 */
	public void setPics(ArrayList<ScreenShotInfo> pics) {
		this.pics = pics;
	}

	public HashMap<String, ArrayList<JPBaseEntity>> getDatas() {
		return datas;
	}

	public void setDatas(HashMap<String, ArrayList<JPBaseEntity>> datas) {
		this.datas = datas;
	}

	public ArrayList<RecommendationInfo> getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(ArrayList<RecommendationInfo> recommendations) {
		this.recommendations = recommendations;
	}

	public ArrayList<PackageInfo> getPackages() {
		return packages;
	}

	public void setPackages(ArrayList<PackageInfo> packages) {
		this.packages = packages;
	}
}
