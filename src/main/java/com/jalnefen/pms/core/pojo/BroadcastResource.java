/*
 * Describes one playable source of a live channel: a name and stream URL, with three int codes for
 * resource type, operator and stream protocol. The codes are stored as given; this class gives
 * them no meaning or range.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 直播频道播放资源 实体类
 */
public class BroadcastResource {
	private int resType;
	private int operator;
	private String resName;
	private String resUrl;
	private int streamProtocol;
	public int getResType() {
		return resType;
	}
	public void setResType(int resType) {
		this.resType = resType;
	}
	public int getOperator() {
		return operator;
	}
	public void setOperator(int operator) {
		this.operator = operator;
	}
	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}
	public String getResUrl() {
		return resUrl;
	}
	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}
	public int getStreamProtocol() {
		return streamProtocol;
	}
	public void setStreamProtocol(int streamProtocol) {
		this.streamProtocol = streamProtocol;
	}
}
