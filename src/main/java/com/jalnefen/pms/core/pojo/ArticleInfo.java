package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 文章 实体类
 */
public class ArticleInfo {
	private int id;
	private String articleName;
	/**
	 * The same field holds encoded text before the screen decodes it and plain text after, so code
	 * reading it must know which stage the object has reached.
	 */
	private String articleContent; // Base64 text on the wire; the screen stores the decoded text back here
	private Date createTime;
	private String copyright;
	private String horizontalPic;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getArticleName() {
		return articleName;
	}
	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}
	public String getArticleContent() {
		return articleContent;
	}
	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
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
	public String getHorizontalPic() {
		return horizontalPic;
	}
	public void setHorizontalPic(String horizontalPic) {
		this.horizontalPic = horizontalPic;
	}
}
