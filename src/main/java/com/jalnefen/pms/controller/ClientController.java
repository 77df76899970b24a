/*
 * Asks the server for the newest client release and hands the decoded ClientInfo to a listener.
 * last builds its query from the running app's version name and channel, starts one asynchronous
 * GET through SMCHttpGet, and its result handler parses the reply text straight into ClientInfo
 * with Gson.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ClientInfo;

import java.util.HashMap;
import java.util.Map;

import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

/**
 * Client version endpoints.
 */
public class ClientController {

	/**
	 * 获取最新客户端信息 (版本、下载地址、启动图片)
	 * @param ctx context
	 * @param callBack 异步回调: the first argument is always null; the second is null when
	 *            nothing could be read
	 */
	public static void last(Context ctx, final Listener<Void, ClientInfo> callBack) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 56);
		entity.put("clientType", "android");
		entity.put("version", Public.getAppVersionName(ctx));
		entity.put("channelId", Public.getUmengChannel(ctx));

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("获取最新客户端信息");
		http.setUrl(Public.getUrl("/pms-service/client/client_last"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// A null or cancelled listener drops the reply, and no callback runs at all, not
				// even one with null.
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				String result = reply.getReplyMsgAsString();
				ClientInfo info = null;
				// An empty reply and a JSON parse error both leave info null, so the listener gets
				// the same null for a network failure and for a malformed body.
				if (!TextUtils.isEmpty(result)) {
					try {
						info = Public.getGson().fromJson(result, ClientInfo.class);
					} catch (JsonParseException e) {
						info = null;
					}
				}
				callBack.onCallBack(null, info);
			}
		});
	}
}
