/*
 * One saved favorite: the user, portal and content it refers to, the content's name and picture, a
 * sync status and a list-selection flag.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 收藏 实体类
 */
public class FavoriteInfo {
	private int id;
	private int userId;
	private int portalId;
	private int contentId;
	private int contentType;
	private String contentName;
	private String horizontalPic;
	/**
	 * The field starts at 0, which is not one of these codes, until setStatus runs.
	 */
	private int status; // 1 saved, 2 save pending, 3 delete pending (local only)
	private boolean select; // UI only

	/**
	 * Needed because declaring the other constructor removes Java's implicit no-argument one; this
	 * one leaves every field at its default.
	 */
	public FavoriteInfo() {
	}

	/**
	 * Fills only the five content fields; id, portalId and status stay 0 and select stays false
	 * until their setters run. The argument order puts contentName before userId.
	 */
	public FavoriteInfo(String contentName, int userId, int contentId, int contentType, String horizontalPic) {
		this.contentName = contentName;
		this.userId = userId;
		this.contentId = contentId;
		this.contentType = contentType;
		this.horizontalPic = horizontalPic;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getPortalId() {
		return portalId;
	}
	public void setPortalId(int portalId) {
		this.portalId = portalId;
	}
	public int getContentId() {
		return contentId;
	}
	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public String getContentName() {
		return contentName;
	}
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}
	public String getHorizontalPic() {
		return horizontalPic;
	}
	public void setHorizontalPic(String horizontalPic) {
		this.horizontalPic = horizontalPic;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
