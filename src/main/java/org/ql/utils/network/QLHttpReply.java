package org.ql.utils.network;

/**
 * 一次请求的结果: HTTP状态码和回复内容. 请求失败时回复内容为null.
 */
public class QLHttpReply {
	private int code;
	private String replyMsg;
	private boolean fromCache;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/** 2xx状态码. */
	public boolean isSuccessCode() {
		return code >= 200 && code < 300;
	}

	public Object getReplyMsg() {
		return replyMsg;
	}

	public String getReplyMsgAsString() {
		return replyMsg;
	}

	public void setReplyMsg(String replyMsg) {
		this.replyMsg = replyMsg;
	}

	/** 回复内容取自本地缓存. */
	public boolean isFromCache() {
		return fromCache;
	}

	void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}
}
