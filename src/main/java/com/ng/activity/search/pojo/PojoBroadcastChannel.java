/*
 * Live-channel entity that maps the generic section-content name and picture properties onto its
 * own channelName and channelLogo fields, keeping the superclass copies and the local fields in
 * step. The content type is pinned to 4: the getter returns it and the setter ignores its
 * argument. Setting either picture goes through setChannelLogo, which writes both superclass
 * pictures, so after any of these setters the horizontal picture, the vertical picture and the
 * logo hold the same value.
 */
package com.ng.activity.search.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 直播频道 实体类
 * 
 */
public class PojoBroadcastChannel extends PojoSectionContent {

	/**
	 * 直播频道
	 */
	protected int	stationId; // 频道ID
	@JsonIgnore
	protected int	copyrightId;
	protected String channelName;
	protected String channelLogo;
	protected int	replayFlag;
	protected int replayTime;
	protected String programPlaying;
	protected String programNext;
	protected String copyright;
	

	@Override
	public int getContentType() {
		return 4;
	}
	
	@Override
	public void setContentType(int contentType) {
		// The argument is dropped and 4 is stored, so the superclass value always agrees with
		// getContentType.
		super.setContentType(4);
	}
	
	@Override
	public String getName() {
		return channelName;
	}
	
	@Override
	public void setName(String name) {
		// setChannelName calls super.setName again, so the superclass name and channelName end up
		// equal.
		super.setName(name);
		setChannelName(name);
		
	}

	@Override
	public String getHorizontalPic() {
		return channelLogo;
	}
	@Override
	public void setHorizontalPic(String horizontalPic) {
		super.setHorizontalPic(horizontalPic);
		setChannelLogo(horizontalPic);
	}
	
	@Override
	public String getVerticalPic() {
		return channelLogo;
	}	
	
	@Override
	public void setVerticalPic(String verticalPic) {
		super.setVerticalPic(verticalPic);
		setChannelLogo(verticalPic);
	}

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public int getCopyrightId() {
		return copyrightId;
	}

	public void setCopyrightId(int copyrightId) {
		this.copyrightId = copyrightId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		super.setName(channelName);
		this.channelName = channelName;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	/**
	 * Both superclass pictures take the logo, so a later getHorizontalPic or getVerticalPic
	 * returns it whichever setter was used.
	 */
	public void setChannelLogo(String channelLogo) {
		super.setVerticalPic(channelLogo);
		super.setHorizontalPic(channelLogo);
		this.channelLogo = channelLogo;
	}

	public int getReplayFlag() {
		return replayFlag;
	}

	public void setReplayFlag(int replayFlag) {
		this.replayFlag = replayFlag;
	}

	public int getReplayTime() {
		return replayTime;
	}

	public void setReplayTime(int replayTime) {
		this.replayTime = replayTime;
	}

	public String getProgramPlaying() {
		return programPlaying;
	}

	public void setProgramPlaying(String programPlaying) {
		this.programPlaying = programPlaying;
	}

	public String getProgramNext() {
		return programNext;
	}

	public void setProgramNext(String programNext) {
		this.programNext = programNext;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

}
