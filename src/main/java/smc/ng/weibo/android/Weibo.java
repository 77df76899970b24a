/*
 * Abstract base for a signed-in microblog account. It declares the posting, profile and token
 * queries that each service implements. It also provides a shared UserInfo cache, stored as Gson
 * JSON in the weibo_info map table and keyed by getUid.
 */
package smc.ng.weibo.android;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.ql.utils.db.MapSQLiteHelper;

import smc.ng.weibo.android.pojo.UserInfo;

public abstract class Weibo {

	/**
	 * 获取微博账号类型
	 * 
	 * @return
	 */
	public abstract WeiboType getWeiboType();

	/**
	 * 获取微博类型名称
	 * 
	 * @return
	 */
	public abstract String getName();

	/**
	 * 分享微博
	 * 
	 * @param content
	 * @param callBack
	 */
	public abstract void addWeibo(String content,
			WeiboListener<Boolean, Void> callBack);

	/**
	 * 获取用户信息
	 * 
	 * @param callBack
	 */
	public abstract void getUserInfo(Context ctx,
			WeiboListener<Boolean, UserInfo> callBack);

	public abstract long getExpiresTime();

	/**
	 * 分享微博(图文)
	 * 
	 * @param content
	 * @param imgPath
	 * @param callBack
	 */
	public abstract void addWeibo(String content, String imgPath,
			WeiboListener<Boolean, Void> callBack);

	public abstract void addWeiboUrlText(String content, String imgUrl,
			WeiboListener<Boolean, Void> callBack);

	public abstract String getUid();

	/**
	 * Returns the cached profile at once, or null if there is none, and starts an asynchronous
	 * refresh with no listener. The refreshed profile is only visible to a later call.
	 */
	public UserInfo getUserInfoAddUpdate(Context ctx) {
		MapSQLiteHelper helper = new MapSQLiteHelper(ctx, "weibo_info");
		String userInfoString = helper.getString(this.getUid());
		helper.close();
		UserInfo info = null;
		if (!TextUtils.isEmpty(userInfoString)) {
			Gson gson = new Gson();
			info = gson.fromJson(userInfoString, new TypeToken<UserInfo>() {
			}.getType());
		}
		this.getUserInfo(ctx, null);
		return info;
	}

	/**
	 * Null is skipped so a failed fetch never erases an earlier cached profile. A new profile
	 * overwrites the entry for the same uid.
	 */
	void updateUserInfoDB(Context ctx, UserInfo info) {
		if (info != null) {
			MapSQLiteHelper helper = new MapSQLiteHelper(ctx, "weibo_info");
			Gson gson = new Gson();
			String userInfoString = gson.toJson(info);
			helper.putString(this.getUid(), userInfoString);
			helper.close();
		}
	}
}
