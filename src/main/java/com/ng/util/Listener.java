/*
 * Subclasses implement onCallBack and may override isCancel to stop replies.
 */
package com.ng.util;

/**
 * 异步回调. 调用方在回复前检查isCancel(), 取消后不再回调.
 */
public abstract class Listener<S, R> {

	public abstract void onCallBack(S status, R reply);

	/** 默认不取消. */
	public boolean isCancel() {
		return false;
	}
}
