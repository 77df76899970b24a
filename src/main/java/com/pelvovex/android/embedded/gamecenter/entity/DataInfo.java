/*
 * Plain holder for one data item with a getter and setter per field; DatasAdapter reads only its
 * title.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 游戏资料（新闻、评测、攻略）：标题与网页地址。
 */
public class DataInfo extends JPBaseEntity {
	/**
	 * The constant serialVersionUID keeps serialized copies readable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 774477093808537L;
	private String type;
	private String id;
	private String title;
	/**
	 * Page address for the item; nothing here checks its form.
	 */
	private String weburl;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
}
