package com.pelvovex.android.framework.util.netstate;

/**
 * 网络类型。
 */
public class JPNetWorkUtil {
	public static enum netType {
		wifi, CMNET, CMWAP, noneNet
	}
}
