/*
 * Reads and saves a user's settings through the pms-service setting endpoints, with portalId fixed
 * at 56 in both requests. detail parses the reply into a SettingInfo and reports success according
 * to whether that parse produced an object. save wraps whatever JSON comes back in a ResultInfo.
 * Each callback fires only for a non-null, non-cancelled listener.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.SettingInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

public class SettingController {

	/**
	 * 获取用户设置信息
	 * @param userId 用户id
	 * @param callBack 异步回调
	 */
	public static void detail(final Context ctx, int userId,
                              final Listener<Boolean, SettingInfo> callBack) {

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("获取用户设置信息");
		http.setUrl(Public.getUrl("/pms-service/user/setting/detail"));
		// userId is sent exactly as given; its range is not checked here.
		http.setEntity("userId=" + userId + "&portalId=" + 56);

		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply r) {

				if (callBack != null && !callBack.isCancel()) {
					String result = r.getReplyMsgAsString();
					boolean bool = false;
					SettingInfo sc = null;
					if (!TextUtils.isEmpty(result)) {

						Gson gson = Public.getGson();
						// Parse errors are printed and swallowed, so a malformed or empty reply
						// reaches the caller as (false, null) rather than as an exception.
						try {
							sc = gson.fromJson(result,
									new TypeToken<SettingInfo>() {
									}.getType());
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						if (sc != null) {
							bool = true;
						} else {
							bool = false;
						}
					}

					callBack.onCallBack(bool, sc);
				}

			}
		});
	}

	/**
	 * 保存设置信息
	 * @param ctx context
	 * @param userId 用户id
	 * @param receiveMsg 是否接收推送
	 * @param receiveStartTime 接收推送开始时间
	 * @param receiveEndTime 接收推送结束时间
	 * @param callBack 异步回调
     */
	public static void save(Context ctx, int userId,
                            int receiveMsg, String receiveStartTime,
                            String receiveEndTime, final Listener<ResultInfo, Void> callBack) {

		// All four setting values go into the entity unconditionally, null time strings included.
		// Nothing here checks that the start time comes before the end time.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", userId);
		entity.put("receiveMsg", receiveMsg);
		entity.put("receiveStartTime", receiveStartTime);
		entity.put("receiveEndTime", receiveEndTime);
		entity.put("portalId", 56);

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("保存设置信息");
		http.setUrl(Public.getUrl("/pms-service/user/setting/save"));
		http.setEntity(entity);

		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply httpResult) {

				if (callBack != null && !callBack.isCancel()) {

					// The reply is not checked for emptiness before parsing. ResultInfo is built
					// from whatever doJSONObject returns, and the outcome is carried entirely by
					// that object.
					JSONObject json = QLJsonUtil.doJSONObject(httpResult.getReplyMsgAsString());
					ResultInfo ri = new ResultInfo(json);

					// The second argument is always null, since the listener's value type is Void.
					callBack.onCallBack(ri, null);
				}
			}
		});

	}
}
