/*
 * The supported services; each one selects its own token storage and authorization activity.
 */
package smc.ng.weibo.android;

public enum WeiboType {
	SINA_WEIBO, TENCENT_WEIBO
}
