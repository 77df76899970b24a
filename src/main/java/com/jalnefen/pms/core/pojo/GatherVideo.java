package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 采集视频 实体类
 */
public class GatherVideo {
	/**
	 * Plain holder. The counts read 0 and createTime reads null when never set.
	 */
	private String description;
	private Date createTime;
	/**
	 * The up and down counts are separate totals, and no net value is kept.
	 */
	private int upCount;
	private int downCount;
	private String copyright;
	private int copyrightId;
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
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public int getCopyrightId() {
		return copyrightId;
	}
	public void setCopyrightId(int copyrightId) {
		this.copyrightId = copyrightId;
	}
}
