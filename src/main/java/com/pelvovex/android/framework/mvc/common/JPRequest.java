package com.pelvovex.android.framework.mvc.common;

/**
 * 命令请求，携带命令的输入数据。
 */
public class JPRequest {
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
