/*
 * Holds an interface error code and message with no checks; a new instance has code 0 and a null
 * message.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 接口返回的错误信息，errorCode 为 0 表示成功。
 */
public class ErrorInfo extends JPBaseEntity {
	private static final long serialVersionUID = 391939865684663L;
	private int errorCode;
	private String errorMsg;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
