/*
 * Holds one distinct int code for each share target, for passing or comparing a share type by
 * value.
 */
package com.ng.activity.share;

public class ShareType {
	/**
	 * 微博平台类型：新浪微博
	 */
	public static final int SINA_WEIBO = 0x111111;
	/**
	 * 微博平台类型：腾讯微博
	 */
	public static final int TENCENT_WEIBO = 0x222222;
	

	/**
	 * 微信平台类型：腾讯微信
	 */
	public static final int TENCENT_WEIXIN = 0x333333;
	
	/**
	 * 短信平台类型：系统默认短信发送程序
	 */
	public static final int SYSTEM_SMS = 0x444444;
	
}
