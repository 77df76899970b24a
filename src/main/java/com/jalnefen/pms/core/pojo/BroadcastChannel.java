package com.jalnefen.pms.core.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jalnefen.pms.core.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name = "BROADCAST_CHANNEL")
public class BroadcastChannel {
	private int id;
	private int stationId;
	@JsonIgnore
	private int copyrightId;
	private String channelName;
	private String channelLogo;
	/**
	 * replayFlag, type, status and feeFlag are raw ints with no enum or range check, so any value
	 * is stored and each defaults to 0.
	 */
	private int replayFlag;
	private int type;
	private int replayTime;
	private String description;
	private String programPlaying;
	private String programNext;
	private int status;
	private int feeFlag;
	/**
	 * getCreateTime returns the stored Date object itself, so a caller that mutates it changes
	 * this channel's value as well.
	 */
	private Date createTime;
	private String copyright;
	/**
	 * Both lists default to null, not empty, and the setters keep the caller's list reference, so
	 * later edits to that list show up here.
	 */
	private List<BroadcastResource> resources;
	private List<BroadcastProgram> programs;
	private String screenshotURL;
    /**
     * Start times are Strings rather than Dates, so no format is enforced and nothing checks their
     * order against each other.
     */
    private String programPlayingStartTime;
    private String programNextStartTime;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
		this.channelName = channelName;
	}
	public String getChannelLogo() {
		return channelLogo;
	}
	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}
	public int getReplayFlag() {
		return replayFlag;
	}
	public void setReplayFlag(int replayFlag) {
		this.replayFlag = replayFlag;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getReplayTime() {
		return replayTime;
	}
	public void setReplayTime(int replayTime) {
		this.replayTime = replayTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getFeeFlag() {
		return feeFlag;
	}
	public void setFeeFlag(int feeFlag) {
		this.feeFlag = feeFlag;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public List<BroadcastResource> getResources() {
		return resources;
	}
	public void setResources(List<BroadcastResource> resources) {
		this.resources = resources;
	}
	public List<BroadcastProgram> getPrograms() {
		return programs;
	}
	public void setPrograms(List<BroadcastProgram> programs) {
		this.programs = programs;
	}
	public String getScreenshotURL() {
		return screenshotURL;
	}
	public void setScreenshotURL(String screenshotURL) {
		this.screenshotURL = screenshotURL;
	}
    public String getProgramPlayingStartTime() {
        return programPlayingStartTime;
    }
    public void setProgramPlayingStartTime(String programPlayingStartTime) {
        this.programPlayingStartTime = programPlayingStartTime;
    }
    public String getProgramNextStartTime() {
        return programNextStartTime;
    }
    public void setProgramNextStartTime(String programNextStartTime) {
        this.programNextStartTime = programNextStartTime;
    }
	
}
