package com.tencent.weibo.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers that keep authorization fields as strings in one private preferences file. Every
 * getter returns an empty string when its key is absent, so an empty result means never saved or
 * cleared.
 */
public class AuthoSharePreference {
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES = "expires_in";
	private static final String KEY_UID = "uid";
	private static final String KEY_OPENID = "open_id";
	private static final String KEY_OPENKEY = "open_key";
	private static final String SHAREPREFERENCE_NAME = "com_tencent_weibo_sdk_android"; 
	
	/**
	 * 保存Token到preference中
	 * 
	 * @param context Content
	 * @param token 授权token
	 * @return boolean
	 */
	public static boolean putToken(Context context, String token) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file. The same mode is
		// used by every accessor here.
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_TOKEN, token);
		
		// commit() writes synchronously on the calling thread and returns false if the write to
		// disk failed.
		return editor.commit();
	}
	
	/**
	 * 获取授权Token
	 * 
	 * @param context Content
	 * @return token
	 */
	public static String getToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		
		// An empty default cannot be told apart from a token cleared by clearAll.
		return settings.getString(KEY_TOKEN, "");
	}

	/**
	 * 保存Expires到preference中
	 * 
	 * @param context Content
	 * @param expires Token过期时间
	 * @return boolean
	 */
	public static boolean putExpires(Context context, String expires) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_EXPIRES, expires);
		
		return editor.commit();
	}

	/**
	 * 获取Expires
	 * 
	 * @param context Content
	 * @return 过期时间
	 */
	public static String getExpires(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		
		return settings.getString(KEY_EXPIRES, "");
	}
	
	/**
	 * 保存Uid到preference中
	 * 
	 * @param context Content
	 * @param uid 用户Uid
	 * @return boolean
	 */
	public static boolean putUid(Context context, String uid) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_UID, uid);
		
		return editor.commit();
	}	
	
	/**
	 * 获取Uid
	 * 
	 * @param context Content
	 * @return uid
	 */
	public static String getUid(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		
		return settings.getString(KEY_UID, "");
	}

	/**
	 * 保存openID到preference中
	 * 
	 * @param context Content
	 * @param openID openId
	 * @return boolean
	 */
	public static boolean putOpenID(Context context, String openID) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_OPENID, openID);
		
		return editor.commit();
	}

	/**
	 * 获取openId
	 * 
	 * @param context Content
	 * @return openId
	 */
	public static String getOpenID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		
		return settings.getString(KEY_OPENID, "");
	}
	
	/**
	 * 保存openKey到preference中
	 * 
	 * @param context Content
	 * @param openKey Key
	 * @return boolean
	 */
	public static boolean putOpenKey(Context context, String openKey) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_OPENKEY, openKey);
		
		return editor.commit();
	}

	/**
	 * 获取openKey
	 * 
	 * @param context Content
	 * @return openKey
	 */
	public static String getOpenKey(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHAREPREFERENCE_NAME, 0);
		
		return settings.getString(KEY_OPENKEY, "");
	}
	
	/**
	 * 清除授权信息
	 * 
	 * @param context Content
	 */
	public static void clearAll(Context context) {
		
		// Fields are overwritten with empty strings, not removed. Each call commits on its own, so
		// this is five separate disk writes and their results are ignored.
		putToken(context, "");
		putExpires(context, "");
		putOpenID(context, "");
		putOpenKey(context, "");
		putUid(context, "");
	}

}
