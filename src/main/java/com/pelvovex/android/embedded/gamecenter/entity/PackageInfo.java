/*
 * Carries one pack or event entry as five strings: type, id, title, status and a web address. It
 * has plain getters and setters and sits on the framework base entity.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 游戏礼包/活动：标题与网页地址。
 */
public class PackageInfo extends JPBaseEntity {
	private static final long serialVersionUID = 657566622839190L;
	/**
	 * The type and status are free text here. No fixed values are defined or checked, so callers
	 * decide their meaning.
	 */
	private String type;
	private String id;
	private String title;
	private String status;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
}
