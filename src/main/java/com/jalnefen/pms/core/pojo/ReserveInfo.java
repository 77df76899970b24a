/*
 * One reservation of a live channel by a user. It holds the ids of the reservation, user, portal
 * and channel, the channel's name and logo, what was reserved and when, and a list-selection flag.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 预约 实体类
 */
public class ReserveInfo {
	private int id;
	private int userId;
	private int portalId;
	private int channelId;
	private String channelName;
	private String channelLogo;
	private String reserveContent;
	/**
	 * Kept as text rather than a Date, so it must be parsed with that same formatter before any
	 * time comparison; a string written in another format will not parse that way.
	 */
	private String reserveTime; // text in Public.formatter's format
	private boolean select; // UI only
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getPortalId() {
		return portalId;
	}
	public void setPortalId(int portalId) {
		this.portalId = portalId;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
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
	public String getReserveContent() {
		return reserveContent;
	}
	public void setReserveContent(String reserveContent) {
		this.reserveContent = reserveContent;
	}
	public String getReserveTime() {
		return reserveTime;
	}
	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
