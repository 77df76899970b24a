/*
 * One push message: id, title, text, a type string with a parameter string, a display mode and a
 * save flag. The type and parameter are kept as raw strings; this class does not parse or check
 * them.
 */
package com.jalnefen.pms.core.pojo;

import java.io.Serializable;

/**
 * 推送消息 实体类. Serializable: it travels in an Intent extra.
 */
public class MessageInfo implements Serializable {
	/**
	 * Set explicitly so the serialized form does not rest on an id computed from the class
	 * members, which would change when a field is added.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String content;
	private String msgType;
	private String msgParam;
	private int showMode; // 1 shows a notification
	private int saveFlag;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgParam() {
		return msgParam;
	}
	public void setMsgParam(String msgParam) {
		this.msgParam = msgParam;
	}
	public int getShowMode() {
		return showMode;
	}
	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}
	public int getSaveFlag() {
		return saveFlag;
	}
	public void setSaveFlag(int saveFlag) {
		this.saveFlag = saveFlag;
	}
}
