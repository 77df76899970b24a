/*
 * Pairs a package id with a code string in the framework base entity, with plain getters and
 * setters and no checks.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

/**
 * 已领取的礼包码。
 */
public class PackageCodeInfo extends JPBaseEntity {
	private static final long serialVersionUID = 939469808556538L;
	private String packageid;
	private String code;

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
