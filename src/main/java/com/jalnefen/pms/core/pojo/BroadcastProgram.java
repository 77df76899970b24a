/*
 * One entry of a live channel's program guide: the id of the channel it belongs to, the program
 * name, its start time and a display time string.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 直播节目单 实体类
 */
public class BroadcastProgram {
	private int channelId;
	private String programName;
	private Date startTime;
	/**
	 * time and startTime are separate fields, so changing one never updates the other.
	 */
	private String time; // HH:mm text set by the screen; not sent by the server
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
