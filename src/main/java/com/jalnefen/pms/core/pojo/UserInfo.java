/*
 * Plain bean for the logged-in user's account record: identity, login data, profile fields and
 * login status. AccountManager hands it out, and the profile and player screens read it.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 用户 实体类
 */
public class UserInfo {
	private int id;
	private String account;
	/**
	 * UserInfoActivity offers a password change only for types 2 and 3, and shows the account-type
	 * icon for any type above 1.
	 */
	private int accountType; // 1 imei, 2 mobile, 3 other
	private String password;
	private String clientToken;
	private int portalId;
	private String nickname;
	private String headImg;
	/**
	 * Boxed, so null means not set; the profile screen then shows an empty label. Callers must
	 * null-check before unboxing.
	 */
	private Integer sex; // 1 男, 0 女
	/**
	 * When not empty, the player sends this as the userId of its ads requests.
	 */
	private String mobilePhone;
	private int loginStatus;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getAccountType() {
		return accountType;
	}
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getClientToken() {
		return clientToken;
	}
	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}
	public int getPortalId() {
		return portalId;
	}
	public void setPortalId(int portalId) {
		this.portalId = portalId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * No setter sits beside this getter, so code here never changes sex; the profile screen sends
	 * a changed value to the server and takes the user object from the reply.
	 */
	public Integer getSex() {
		return sex;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public int getLoginStatus() {
		return loginStatus;
	}
	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}
}
