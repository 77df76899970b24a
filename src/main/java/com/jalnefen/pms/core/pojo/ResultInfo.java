package com.jalnefen.pms.core.pojo;

import org.json.simple.JSONObject;

/**
 * 操作结果: the "success" and "msg" keys of an action reply. A null reply (nothing received or not
 * JSON) gives a failed result with no message.
 */
public class ResultInfo {
	private boolean success;
	private String msg;

	public ResultInfo() {
	}

	/**
	 * A null reply leaves the defaults, so success is false and msg is null.
	 */
	public ResultInfo(JSONObject json) {
		if (json != null) {
			Object s = json.get("success");
			// A Boolean is used as is, and any other value counts only if its text is exactly
			// "true". "TRUE", 1 and a missing key all give false.
			success = s instanceof Boolean ? (Boolean) s : "true".equals(String.valueOf(s));
			Object m = json.get("msg");
			// A non-text msg, such as a number, is kept as its toString text.
			msg = m == null ? null : m.toString();
		}
	}

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
