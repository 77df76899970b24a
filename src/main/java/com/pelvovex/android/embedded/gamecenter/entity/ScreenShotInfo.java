/*
 * Describes one screenshot by an image address and an integer sort value; picsort starts at 0 and
 * picurl at null until set.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 游戏截图Info
 */
public class ScreenShotInfo extends JPBaseEntity {
	private static final long serialVersionUID = -9201822718209920992L;
	private int picsort;
	private String picurl;

	public int getPicsort() {
		return picsort;
	}

	public void setPicsort(int picsort) {
		this.picsort = picsort;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
