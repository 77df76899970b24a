// Stand-in for the Tencent Weibo Android SDK v2 class com.tencent.weibo.oauthv2.OAuthV2
// (not served by any registry): only the members this app and the authorize page stand-in use.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * The OAuth 2 request (client id and secret, redirect URI) and, once authorized, its token
 * (access token, expires-in seconds, openid, openkey). Status 0 means authorized.
 */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String redirectUri;
	private String clientId;
	private String clientSecret;
	private String accessToken = "";
	private String expiresIn = "0";
	private String openid = "";
	private String openkey = "";
	/** 0 authorized, 1 refused, 2 not yet authorized. */
	private int status = 2;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	/** A token is usable when it has text and a lifetime. */
	public boolean isSessionValid() {
		if (accessToken == null || accessToken.length() == 0) {
			return false;
		}
		try {
			return Long.parseLong(expiresIn) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
