// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (the old jar; not
// served by any registry): only the members this app calls.
package com.baidu.location;

/** A located position's address: city and district (null when no address was asked for). */
public class BDLocation {
	private final String city;
	private final String district;

	BDLocation(String city, String district) {
		this.city = city;
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
