/*
 * Holds only the path of a topic's HTML page, with a getter and setter.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 专题 实体类
 */
public class TopicInfo {
	private String htmlPath;
	public String getHtmlPath() {
		return htmlPath;
	}
	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
}
