/*
 * Holds one picture's access path; the player uses a video's first picture as its poster.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 视频图片 实体类
 */
public class VideoPicture {
	private String visitPath;
	public String getVisitPath() {
		return visitPath;
	}
	public void setVisitPath(String visitPath) {
		this.visitPath = visitPath;
	}
}
