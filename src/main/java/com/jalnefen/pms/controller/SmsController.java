/*
 * Requests an SMS verification code for a phone number and checks a code against it, both through
 * pms-service with portalId 56. The two calls share one pattern: a concatenated string entity,
 * caching switched off, and the reply JSON wrapped in a ResultInfo. That ResultInfo is passed on
 * only to a non-null, non-cancelled listener.
 */
package com.jalnefen.pms.controller;

import android.content.Context;

import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

public class SmsController {

	/**
	 * 发送短信
	 * @param ctx context
	 * @param mobile 电话号码
	 * @param callBack 异步回调
	 */
	public static void sendVerify(Context ctx, String mobile,
                                  final Listener<ResultInfo, Void> callBack) {

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("获取验证码");
		http.setEntity("mobilePhone=" + mobile + "&portalId=" + 56);
		http.setUrl(Public.getUrl("/pms-service/sms/send_verify"));
		// Caching is switched off for this request, as it is for verifyCode.
		http.setUseCache(false);

		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply httpResult) {

				if (callBack != null && !callBack.isCancel()) {

					JSONObject json = QLJsonUtil.doJSONObject(httpResult.getReplyMsgAsString());
					ResultInfo ri = new ResultInfo(json);

					callBack.onCallBack(ri, null);
				}
			}
		});
	}

	/**
	 * 验证码校验
	 * @param ctx context
	 * @param mobile 电话号码
	 * @param verifyCode 验证码
	 * @param callBack 异步回调
	 */
	public static void verifyCode(Context ctx, String mobile,
			String verifyCode, final Listener<ResultInfo, Void> callBack) {

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("");
		// Unlike sendVerify, this request is given an empty name.
		http.setEntity("mobilePhone=" + mobile + "&verifyCode=" + verifyCode + "&portalId=" + 56);
		http.setUrl(Public.getUrl("/pms-service/sms/verify_code"));
		http.setUseCache(false);

		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply httpResult) {

				if (callBack != null && !callBack.isCancel()) {

					JSONObject json = QLJsonUtil.doJSONObject(httpResult.getReplyMsgAsString());
					ResultInfo ri = new ResultInfo(json);

					// ResultInfo is the only result here; the Void slot is always null.
					callBack.onCallBack(ri, null);
				}
			}
		});
	}

}
