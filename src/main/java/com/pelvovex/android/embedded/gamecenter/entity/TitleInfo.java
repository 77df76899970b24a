/*
 * Wraps a single title string in the framework base entity, with one getter and one setter.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 标签页标题。
 */
public class TitleInfo extends JPBaseEntity {
	private static final long serialVersionUID = 690985693606928L;
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
