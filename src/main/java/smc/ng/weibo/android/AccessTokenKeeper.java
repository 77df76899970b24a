/*
 * Stores and reads Sina and Tencent weibo authorization data in one shared-preferences file. Every
 * key is prefixed with the user id, so several app users can each hold their own tokens. Save and
 * read methods come in pairs for each platform and must agree on key names. removeAccessToken
 * deletes one platform's keys for one user, while clear wipes the whole file for every user.
 */
package smc.ng.weibo.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 微博授权Token的持久化保存与读取。
 */
public class AccessTokenKeeper {
	/**
	 * Name of the single preferences file used by every method here; reads and writes only meet if
	 * both use this same name.
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
	}

	/**
	 * 保存新浪Token，按userId区分保存，从而管理不同用户的微博
	 * @param context
	 * @param token
	 * @param userId
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token, int userId) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Keys take the form "<userId>_sina_weibo_token". For example, userId 7 stores
		// "7_sina_weibo_token".
		editor.putString(userId + "_sina_weibo_token", token.getToken());
		editor.putLong(userId + "_sina_weibo_expiresTime",
				token.getExpiresTime());
		editor.putLong(userId + "_sina_weibo_uid", token.getUid());
		// commit writes synchronously, so a reader called right after this sees the new values.
		// Its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 读取新浪持久化的Token
	 * @param context
	 * @param userId
	 * @return Oauth2AccessToken
	 */
	public static Oauth2AccessToken readAccessToken(Context context, int userId) {
		// Missing keys read back as an empty token, expiry 0 and uid -1, so a user with nothing
		// saved still gets a token object rather than null.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = getSharedPreferences(context);
		token.setToken(pref.getString(userId + "_sina_weibo_token", ""));
		token.setExpiresTime(pref.getLong(userId + "_sina_weibo_expiresTime", 0));
		token.setUid(pref.getLong(userId + "_sina_weibo_uid", -1));
		return token;
	}

	/**
	 * 保存腾讯Token，按userId区分保存，从而管理不同用户的微博
	 * @param context
	 * @param mAuthV2
	 * @param userId
	 */
	public static void keepAccessToken(Context context, OAuthV2 mAuthV2, int userId) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(userId + "_tencent_weibo_token", mAuthV2.getAccessToken());
		// The expires-in string is parsed as a long. A non-numeric value throws
		// NumberFormatException before commit, so nothing from this call is saved.
		long expiresTime = Long.parseLong(mAuthV2.getExpiresIn());
		editor.putLong(userId + "_tencent_weibo_expiresTime", expiresTime);
		editor.putString(userId + "_tencent_weibo_openid", mAuthV2.getOpenid());
		editor.putString(userId + "_tencent_weibo_openkey", mAuthV2.getOpenkey());
		editor.commit();
	}
	
	/**
	 * 读取腾讯持久化的Token
	 * @param context
	 * @param mAuthV2
	 * @param userId
	 * @return OAuthV2
	 */
	public static OAuthV2 readAccessToken(Context context, OAuthV2 mAuthV2, int userId) {
		// Fills the caller's OAuthV2 object in place and returns that same instance. Missing
		// entries become empty strings and an expiry of "0".
		SharedPreferences pref = getSharedPreferences(context);
		mAuthV2.setAccessToken(pref.getString(userId + "_tencent_weibo_token", ""));
		long expiresTime = pref.getLong(userId + "_tencent_weibo_expiresTime", 0);
		mAuthV2.setExpiresIn(Long.toString(expiresTime));
		mAuthV2.setOpenid(pref.getString(userId + "_tencent_weibo_openid", ""));
		mAuthV2.setOpenkey(pref.getString(userId + "_tencent_weibo_openkey", ""));

		return mAuthV2;
	}
	
	public static void removeAccessToken(Context context, int userId, WeiboType weiboType) {
        SharedPreferences.Editor pref = getSharedPreferences(context).edit();
        // Any type other than SINA_WEIBO, including null, takes the Tencent branch.
        if(weiboType == WeiboType.SINA_WEIBO){
        	pref.remove(userId + "_sina_weibo_token");
        	pref.remove(userId + "_sina_weibo_expiresTime");
        }else{
        	pref.remove(userId + "_tencent_weibo_token");
        	pref.remove(userId + "_tencent_weibo_expiresTime");
        	pref.remove(userId + "_tencent_weibo_openid");
        	pref.remove(userId + "_tencent_weibo_openkey");
        }
        
        pref.commit();
    }
	
	public static void clear(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in the file, across all users and both platforms.
		editor.clear();
		editor.commit();
	}
}
