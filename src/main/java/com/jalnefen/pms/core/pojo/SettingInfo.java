/*
 * Holds the user's daily receiving window as two time-of-day strings. Nothing here parses or
 * checks them, so keeping the HH:mm:ss form is left to the caller.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 用户设置 实体类
 */
public class SettingInfo {
	private String receiveStartTime; // HH:mm:ss
	private String receiveEndTime; // HH:mm:ss
	public String getReceiveStartTime() {
		return receiveStartTime;
	}
	public void setReceiveStartTime(String receiveStartTime) {
		this.receiveStartTime = receiveStartTime;
	}
	public String getReceiveEndTime() {
		return receiveEndTime;
	}
	public void setReceiveEndTime(String receiveEndTime) {
		this.receiveEndTime = receiveEndTime;
	}
}
