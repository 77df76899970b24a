/*
 * Sends a video play log to the server. It includes the content id and type, any loading and
 * playing timestamps that are set, the current user's account and phone if known, and the network
 * type. It uses the application context from AndroidFactory instead of a caller-supplied one. The
 * callback receives the server's success flag.
 */
package com.jalnefen.pms.controller;

import android.text.TextUtils;

import com.ng.AndroidFactory;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.utils.network.QLNetworkTool;

import smc.ng.network.SMCHttpGet;

public class VideoPlayLogController {

	public static void save(int contentId, int contentType,
                            String startLoadingTime, String endLoadingTime,
                            String startPlayTime, String endPlayTime, final Listener<Boolean, Void> callBack) {

		QLHttpUtil http = new SMCHttpGet(AndroidFactory.getApplicationContext());
		http.setName("保存视频播放日志");
		http.setUrl(Public.getUrl("/pms-service/video/player/log_save"));

		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", contentId);
		entity.put("contentType", contentType);

		String userAccount = "";
		String mobilePhone = "";

		// With no user from AccountManager, both identity strings stay empty and are therefore
		// left out of the request.
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null) {
			userAccount = userInfo.getAccount();

			mobilePhone = userInfo.getMobilePhone();
			// When the user has no phone but accountType is 2, the account itself is sent as
			// mobilePhone. For any other account type, an empty phone is simply omitted.
			if (TextUtils.isEmpty(mobilePhone) && userInfo.getAccountType() == 2) {
				mobilePhone = userInfo.getAccount();
			}
		}
		if (!TextUtils.isEmpty(userAccount)) {
			entity.put("userAccount", userAccount);
		}
		if (!TextUtils.isEmpty(mobilePhone)) {
			entity.put("mobilePhone", mobilePhone);
		}
		// Each timestamp is sent only when non-empty, so callers may pass null or "" for stages
		// they did not record.
		if (!TextUtils.isEmpty(startLoadingTime)) {
			entity.put("startLoadingTime", startLoadingTime);
		}
		if (!TextUtils.isEmpty(endLoadingTime)) {
			entity.put("endLoadingTime", endLoadingTime);
		}
		if (!TextUtils.isEmpty(startPlayTime)) {
			entity.put("startPlayTime", startPlayTime);
		}
		if (!TextUtils.isEmpty(endPlayTime)) {
			entity.put("endPlayTime", endPlayTime);
		}

		String connectMode = QLNetworkTool
				.getNetWorkType(AndroidFactory.getApplicationContext());
		// connectMode is added only when QLNetworkTool returns a non-empty network type.
		if (!TextUtils.isEmpty(connectMode)) {
			entity.put("connectMode", connectMode);
		}

		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {

				if (callBack != null && !callBack.isCancel()) {

					boolean bool = false;

					String result = reply.getReplyMsgAsString();
					if (!TextUtils.isEmpty(result)) {

						JSONObject jsonObj = QLJsonUtil.doJSONObject(result);
						if (jsonObj != null) {
							// bool stays false unless the reply is a JSON object whose success
							// field QLJsonUtil.doBoolean converts to true.
							bool = QLJsonUtil.doBoolean(jsonObj.get("success"));
						}
					}

					callBack.onCallBack(bool, null);

				}
			}
		});
	}
}
