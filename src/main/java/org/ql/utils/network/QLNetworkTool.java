package org.ql.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import org.ql.utils.QLToastUtils;

/**
 * 网络状态工具.
 */
@SuppressWarnings("deprecation")
public class QLNetworkTool {

	private static NetworkInfo active(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否联网; showToast为true且未联网时提示. */
	public static boolean isConnectInternet(Context ctx, boolean showToast) {
		NetworkInfo info = active(ctx);
		boolean ok = info != null && info.isConnected();
		if (!ok && showToast)
			QLToastUtils.showToast(ctx, "网络连接不可用，请检查网络设置");
		return ok;
	}

	public static boolean isWifiConnected(Context ctx) {
		NetworkInfo info = active(ctx);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** "wifi", 移动网络时为APN名称(小写, 如cmwap), 未联网时为"". */
	public static String getNetworkName(Context ctx) {
		NetworkInfo info = active(ctx);
		if (info == null || !info.isConnected())
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		String name = info.getExtraInfo();
		if (TextUtils.isEmpty(name))
			name = info.getTypeName();
		return TextUtils.isEmpty(name) ? "mobile" : name.toLowerCase();
	}

	/** 网络类型: "wifi", "mobile", 未联网时为"". */
	public static String getNetWorkType(Context ctx) {
		NetworkInfo info = active(ctx);
		if (info == null || !info.isConnected())
			return "";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** 移动网络是否设置了代理(wap接入点). */
	public static boolean isProxy(Context ctx) {
		return !isWifiConnected(ctx) && !TextUtils.isEmpty(getProxyHost(ctx));
	}

	public static String getProxyHost(Context ctx) {
		return Proxy.getDefaultHost();
	}

	public static int getProxyPort(Context ctx) {
		return Proxy.getDefaultPort();
	}
}
