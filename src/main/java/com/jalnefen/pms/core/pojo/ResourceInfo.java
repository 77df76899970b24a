package com.jalnefen.pms.core.pojo;

/**
 * 图集图片资源 实体类
 */
public class ResourceInfo {
	/**
	 * Stored as given: contentId ties the picture to its content, and filePath is not checked
	 * here.
	 */
	private int contentId;
	private String description;
	private String filePath;
	public int getContentId() {
		return contentId;
	}
	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
