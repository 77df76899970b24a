/*
 * Plain bean for one item listed in a section. It holds the item's display data, its fee flag, an
 * ordering number and two link addresses, with getters and setters and no logic of its own.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 栏目内容 实体类
 */
public class SectionContent {
	private int id;
	private String name;
	/**
	 * Content type code. VideoPlayerActivity switches on codes 1, 14, 12, 7, 9 and 4.
	 */
	private int contentType;
	/**
	 * Under SectionInfo.FeeFlag.Default, the free badge shows only on items where this is 0.
	 */
	private int feeFlag; // 0 free
	private String horizontalPic;
	private String verticalPic;
	private String description;
	/**
	 * The setter stores the caller's Date instance itself, so later changes to that object show
	 * here too.
	 */
	private Date createTime;
	/**
	 * Ordering key within the section; this bean never sorts anything itself.
	 */
	private int sortNo;
	private String url;
	private String advertUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public int getFeeFlag() {
		return feeFlag;
	}
	public void setFeeFlag(int feeFlag) {
		this.feeFlag = feeFlag;
	}
	public String getHorizontalPic() {
		return horizontalPic;
	}
	public void setHorizontalPic(String horizontalPic) {
		this.horizontalPic = horizontalPic;
	}
	public String getVerticalPic() {
		return verticalPic;
	}
	public void setVerticalPic(String verticalPic) {
		this.verticalPic = verticalPic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAdvertUrl() {
		return advertUrl;
	}
	public void setAdvertUrl(String advertUrl) {
		this.advertUrl = advertUrl;
	}
}
