/*
 * Tells the server that a client APK download finished, sending the device model with the app's
 * version name and channel. The request runs asynchronously and nothing is done with its outcome.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.os.Build;

import com.ng.data.Public;

import java.util.HashMap;

import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

/**
 * Client download log.
 */
public class ClientDownloadLogController {

	/**
	 * Fire-and-forget log of a finished client APK download; the reply is ignored.
	 */
	public static void save(Context ctx) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 56);
		entity.put("clientType", "android");
		entity.put("clientModel", Build.MODEL);
		entity.put("version", Public.getAppVersionName(ctx));
		entity.put("channelId", Public.getUmengChannel(ctx));

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("客户端下载日志");
		http.setUrl(Public.getUrl("/pms-service/client/download/log_save"));
		http.setEntity(entity);
		// No result handler is given, so this method never learns whether the log was saved.
		http.startConnection(null);
	}
}
