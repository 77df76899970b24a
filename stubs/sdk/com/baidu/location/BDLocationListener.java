// Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener (the old
// jar; not served by any registry): only the members this app calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
