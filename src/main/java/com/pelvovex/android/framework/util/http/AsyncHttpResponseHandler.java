package com.pelvovex.android.framework.util.http;

import android.os.Handler;
import android.os.Message;

/**
 * 异步 HTTP 回调（android-async-http 1.4.4），回调在发起请求的线程上执行。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * 1.4.4 的 ResponderHandler 只弱引用本回调：消息到 UI 线程前若遇垃圾回收，回调就丢了。
	 * 这里由投递的 Runnable 持有本回调，直到该线程处理它。
	 */
	@Override
	protected void sendMessage(final Message msg) {
		Handler target = msg.getTarget();
		if (getUseSynchronousMode() || target == null) {
			super.sendMessage(msg);
		} else if (!Thread.currentThread().isInterrupted()) {
			target.post(new Runnable() {
				public void run() {
					handleMessage(msg);
				}
			});
		}
	}
}
