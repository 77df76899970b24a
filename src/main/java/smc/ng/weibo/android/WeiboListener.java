/*
 * Callback that carries a success status and a result payload, which may be null.
 */
package smc.ng.weibo.android;

public abstract class WeiboListener<Status, ParamType> {

	public abstract void onCallBack(Status returnObject, ParamType param);
}
