/*
 * Single-method callback through which one AdvertisementInfo result is delivered.
 */
package com.pelvovex.android.embedded.gamecenter.util;

import com.pelvovex.android.embedded.gamecenter.entity.AdvertisementInfo;

public interface ICallbackAdvertisement {
	void callback(AdvertisementInfo object);
}
