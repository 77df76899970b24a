// Stand-in for the Sina Weibo Android SDK 2.x class com.weibo.sdk.android.Oauth2AccessToken
// (not served by any registry): only the members this app calls.
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * An OAuth2 access token: the token text, its absolute expiry time (ms) and the user's uid.
 */
public class Oauth2AccessToken {
	private String mAccessToken = "";
	private long mExpiresTime = 0;
	private long mUid = -1;

	public Oauth2AccessToken() {
	}

	/**
	 * @param expiresIn seconds from now, as the authorize reply gives it
	 */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		}
	}

	/** A token is usable when it has text and has not expired (expiry 0 means none). */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken)
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	public long getUid() {
		return mUid;
	}

	public void setUid(long uid) {
		mUid = uid;
	}
}
