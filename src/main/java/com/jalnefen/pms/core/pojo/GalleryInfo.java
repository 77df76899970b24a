/*
 * One picture gallery reduced to what a list needs: its id, name and horizontal picture address,
 * each with a plain getter and setter.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 图集 实体类
 */
public class GalleryInfo {
	private int id;
	private String galleryName;
	private String horizontalPic;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGalleryName() {
		return galleryName;
	}
	public void setGalleryName(String galleryName) {
		this.galleryName = galleryName;
	}
	public String getHorizontalPic() {
		return horizontalPic;
	}
	public void setHorizontalPic(String horizontalPic) {
		this.horizontalPic = horizontalPic;
	}
}
