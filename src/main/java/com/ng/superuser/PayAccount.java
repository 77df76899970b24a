package com.ng.superuser;

/**
 * 付费账号 (imei, imsi and the phone bound to them)
 */
public class PayAccount {
	/**
	 * Plain holder: no field is checked here, and any of them may be null.
	 */
	private String imei;
	private String imsi;
	private String phone;
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
