package com.pelvovex.android.framework.mvc.common;

/**
 * 命令结果监听，全部回调都在 UI 线程：onStart, [onRuning], onSuccess 或 onFailure, onFinish。
 */
public interface JPIResponseListener {
	void onStart();

	void onSuccess(JPResponse response);

	void onRuning(JPResponse response);

	void onFailure(JPResponse response);

	void onFinish();
}
