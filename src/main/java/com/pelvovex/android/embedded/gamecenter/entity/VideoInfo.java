/*
 * Describes one game video through string fields: video id, the game's id, title, content type,
 * introduction, update time and cover picture address. It also embeds a full GameInfo for that
 * game. There are only plain getters and setters, so gameId and the embedded GameInfo's id are set
 * independently of each other.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 游戏视频。
 */
public class VideoInfo extends JPBaseEntity {
	private static final long serialVersionUID = 207780324643310L;
	private String videoId;
	private String gameId;
	private String title;
	private String contentType;
	private String introduction;
	private String updateTime;
	private String videoPic;
	/**
	 * This field is null until setGameInfo is called. It stores the given object by reference, so
	 * later changes to that GameInfo show through here.
	 */
	private GameInfo gameInfo;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVideoPic() {
		return videoPic;
	}

	public void setVideoPic(String videoPic) {
		this.videoPic = videoPic;
	}

	public GameInfo getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(GameInfo gameInfo) {
		this.gameInfo = gameInfo;
	}
}
