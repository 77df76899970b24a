/*
 * Broadcast actions that the OAuth activities send and that WeiboManager listens for to end an
 * authorization run.
 */
package smc.ng.weibo.android;

public class WeiboAction {
	static final String ACTION_WEIBO_OAUTH_CANCELED = "action.weibo.oauth.canceled";
	static final String ACTION_WEIBO_OAUTH_OK = "action.weibo.oauth.ok";
}
