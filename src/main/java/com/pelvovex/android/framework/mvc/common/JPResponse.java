package com.pelvovex.android.framework.mvc.common;

/**
 * 命令响应，携带命令的结果数据。
 */
public class JPResponse {
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
