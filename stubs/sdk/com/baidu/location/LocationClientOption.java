// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption (the old jar;
// not served by any registry): only the members this app calls.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	boolean isNeedAddress;
	/** Ms between fixes; below 1000 a single fix. */
	int scanSpan;
	String prodName;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}
}
