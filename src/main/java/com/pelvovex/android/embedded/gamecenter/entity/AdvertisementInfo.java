/*
 * Plain holder for one ad, with a getter and setter per field and no checks; type is kept as a
 * string.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 游戏中心广告：type 1 游戏详情，2 游戏活动，3 网页。
 */
public class AdvertisementInfo extends JPBaseEntity {
	/**
	 * A fixed serialVersionUID lets copies serialized before a field change still deserialize,
	 * with new fields left at their defaults.
	 */
	private static final long serialVersionUID = 244566698054606L;
	private String type;
	private String value;
	private String picUrl;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
