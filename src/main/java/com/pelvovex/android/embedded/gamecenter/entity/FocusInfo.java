/*
 * Plain holder for one focus image with getters and setters only. type stays a string and is not
 * checked against any constant here.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 推荐页焦点图：type 决定点击后打开的页面（见 Constants.FOCUS_TYPE_*）。
 */
public class FocusInfo extends JPBaseEntity {
	private static final long serialVersionUID = 660073046800347L;
	private String type;
	private String id;
	private String picurl;
	private String weburl;
	/**
	 * Starts at 0; nothing in this class orders items by it.
	 */
	private int sort;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
