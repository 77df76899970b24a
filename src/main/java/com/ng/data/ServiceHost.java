package com.ng.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 服务地址设置：运营商接口和上传FTP主机的地址读自清单 meta-data（operator_phone_url、operator_ip_url、ftp_host）
 */
public class ServiceHost {

	public static String get(Context ctx, String name) {
		try {
			Bundle data = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return data == null ? null : data.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
