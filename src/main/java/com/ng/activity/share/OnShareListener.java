/*
 * Callback contract that supplies the ShareContent for a given list position.
 */
package com.ng.activity.share;

/**
 * 获取分享内容
 */
public interface OnShareListener
{
	public ShareContent getShareContent(int position);
}
