package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 采集新闻 实体类
 */
public class GatherNews {
	private int id;
	private String newsTitle;
	/**
	 * The field holds encoded text before the screen decodes it and plain text after, so code
	 * reading it must know which of the two it holds.
	 */
	private String content; // Base64 text on the wire; the screen stores the decoded text back here
	private Date createTime;
	private String copyright;
	private String picUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
