// Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent (old jar; not served
// by any registry): only the members this app calls. There is no Umeng update service here, so
// a check always finds the app up to date (the app's own update check is ClientUpdate).
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.v("UmengUpdateAgent", "update check (wifi only: " + updateOnlyWifi + "): up to date");
	}
}
