package com.ng.activity.search.pojo;

/**
 * 搜索结果的内容类型 (one tab)
 */
public class ContentType {
	private String name; // tab title
	private String type; // content type code as text, e.g. "1"

	public ContentType() {
	}

	/**
	 * Both values are stored as given; type stays text, so callers compare it as a string, not as
	 * a number.
	 */
	public ContentType(String name, String type) {
		this.name = name;
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
