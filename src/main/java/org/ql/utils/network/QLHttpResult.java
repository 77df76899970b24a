package org.ql.utils.network;

/**
 * 请求结果回调, 在UI线程执行.
 */
public interface QLHttpResult {
	void reply(QLHttpReply reply);
}
