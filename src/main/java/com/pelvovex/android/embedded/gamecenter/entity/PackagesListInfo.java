/*
 * Wraps one page of PackageInfo entries with an ErrorInfo and a flag for more packages; the list
 * and error object are created empty, so a fresh instance can be read without null checks.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

import java.util.ArrayList;

public class PackagesListInfo extends JPBaseEntity {
	private static final long serialVersionUID = 6105328049703825558L;
	private ArrayList<PackageInfo> packagesList = new ArrayList<PackageInfo>();
	private ErrorInfo errorInfo = new ErrorInfo();
	private boolean haveMorePackages;

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public boolean isHaveMorePackages() {
		return haveMorePackages;
	}

	public void setHaveMorePackages(boolean haveMorePackages) {
		this.haveMorePackages = haveMorePackages;
	}

	public ArrayList<PackageInfo> getPackagesList() {
		return packagesList;
	}

	/**
	 * Replaces the list reference; passing null makes getPackagesList return null afterwards.
	 */
	public void setPackagesList(ArrayList<PackageInfo> packagesList) {
		this.packagesList = packagesList;
	}
}
