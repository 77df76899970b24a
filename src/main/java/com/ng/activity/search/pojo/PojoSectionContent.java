/*
 * A plain mutable bean for one search result item, holding its id, name, type code, fee flag, two
 * pictures, description and creation time. Every field is reached through a getter and setter
 * pair. Subclasses override both content type accessors to pin the type code of their own tab, so
 * the stored field counts only for direct instances of this class.
 */
package com.ng.activity.search.pojo;

import java.util.Date;

/**
 * 搜索结果 实体类; subclasses fix the content type of their tab
 */
public class PojoSectionContent {
	protected int id;
	protected String name;
	/**
	 * For subclass instances, a value written straight to this protected field is not what
	 * getContentType reports. Their setters also store their fixed code instead of the argument.
	 */
	protected int contentType;
	protected int feeFlag;
	protected String horizontalPic;
	protected String verticalPic;
	protected String description;
	protected Date createTime;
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
}
