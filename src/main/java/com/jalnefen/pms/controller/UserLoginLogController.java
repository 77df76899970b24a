/*
 * Records a login on the server as fire-and-forget, sending the account, login type, app version,
 * device model, the fixed client type "android" and the channel id.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.os.Build;

import com.ng.data.Public;

import java.util.HashMap;

import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

public class UserLoginLogController {

	public static void save(Context ctx, String userAccount, int loginType) {

		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 56);
		entity.put("userAccount", userAccount);
		entity.put("loginType", loginType);
		entity.put("version", Public.getAppVersionName(ctx));
		entity.put("clientModel", Build.MODEL);
		entity.put("clientType", "android");
		entity.put("channelId", Public.getUmengChannel(ctx));

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("登录日志");
		http.setUrl(Public.getUrl("/pms-service/user/login/log_save"));
		http.setEntity(entity);
		// A null result handler means the reply is never processed, and the caller gets no notice
		// of success or failure.
		http.startConnection(null);
	}
}
