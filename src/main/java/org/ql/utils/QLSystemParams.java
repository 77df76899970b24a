/*
 * Lazily creates one shared instance and reads device identifiers through the telephony service on
 * each call.
 */
package org.ql.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备参数(IMEI, IMSI). 没有SIM卡或无权限时为null.
 */
public class QLSystemParams {

	private static QLSystemParams instance;
	private final Context ctx;

	private QLSystemParams(Context ctx) {
		// Keeps the application context when one is available, so the singleton does not hold on
		// to an activity. Later getInstance calls ignore their Context argument.
		this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static synchronized QLSystemParams getInstance(Context ctx) {
		if (instance == null)
			instance = new QLSystemParams(ctx);
		return instance;
	}

	private TelephonyManager tm() {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public String getImei() {
		// Any exception, such as a SecurityException when the phone-state permission is missing,
		// becomes null.
		try {
			return tm().getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public String getImsi() {
		try {
			return tm().getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}
}
