// Stand-in for the Tencent Weibo Android SDK v2 class com.tencent.weibo.api.UserAPI
// (not served by any registry): only the members this app calls. No Weibo service is reached:
// user/info answers with the user the token belongs to.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

public class UserAPI {

	public UserAPI(String apiVersion) {
	}

	/** user/info: ret 0 with data.nick, head, name, openid, sex (1 male). */
	public String info(OAuthV2 oAuth, String format) throws Exception {
		JSONObject reply = new JSONObject();
		if (oAuth == null || !oAuth.isSessionValid()) {
			return reply.put("ret", 3).put("errcode", 36).put("msg", "check sign error").toString();
		}
		String openid = oAuth.getOpenid();
		JSONObject data = new JSONObject();
		data.put("nick", "微博用户" + openid.substring(0, Math.min(6, openid.length())));
		data.put("name", "t" + openid.toLowerCase());
		data.put("head", "");
		data.put("openid", openid);
		data.put("sex", 1);
		return reply.put("ret", 0).put("errcode", 0).put("msg", "ok").put("data", data).toString();
	}
}
