/*
 * Plain bean for a post topic. It holds the topic's name, description, join count and picture,
 * plus the filter data that selects its posts (a JSON text with keywords, tags and area). It has
 * getters and setters only.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 微博话题 实体类
 */
public class WeiboTopicInfo {
	private String topicName;
	private String description;
	/**
	 * Plain int count; no range is enforced here.
	 */
	private int joinCount;
	private String picPath;
	/**
	 * Raw JSON text, never parsed by this bean; SectionInfo.secondQuery holds the same kind of
	 * filter text.
	 */
	private String secondQuery; // JSON text
	private String keywords;
	private String tags;
	private String area;
	public String getTopicName() {
		return topicName;
	}
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getJoinCount() {
		return joinCount;
	}
	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getSecondQuery() {
		return secondQuery;
	}
	public void setSecondQuery(String secondQuery) {
		this.secondQuery = secondQuery;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
