/*
 * Holds only a game's id, name and icon address, a much smaller record than GameInfo. Its field
 * names are lower case, unlike GameInfo's camel-case ones, so the two are not interchangeable when
 * mapped by name.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 详情页“猜你喜欢”的游戏。
 */
public class RecommendationInfo extends JPBaseEntity {
	private static final long serialVersionUID = 467991394817309L;
	private String gameid;
	private String gamename;
	private String iconurl;

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getGamename() {
		return gamename;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
}
