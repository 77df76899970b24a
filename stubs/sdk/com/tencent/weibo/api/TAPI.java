// Stand-in for the Tencent Weibo Android SDK v2 class com.tencent.weibo.api.TAPI
// (not served by any registry): only the members this app calls. No Weibo service is reached:
// t/add, t/add_pic and t/add_pic_url answer as the service does, from what was posted.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class TAPI {
	private static long lastId = System.currentTimeMillis();

	public TAPI(String apiVersion) {
	}

	/** t/add: a text post. */
	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		return post(oAuth, content);
	}

	/** t/add_pic: a post with a local picture, which must be readable, or else t/add_pic_url with a web address. */
	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath) throws Exception {
		if (!new File(picpath).canRead() && !picpath.matches("(?i)https?://\\S+")) {
			throw new FileNotFoundException(picpath);
		}
		return post(oAuth, content);
	}

	public void shutdownConnection() {
	}

	private static String post(OAuthV2 oAuth, String content) throws Exception {
		JSONObject reply = new JSONObject();
		if (oAuth == null || !oAuth.isSessionValid()) {
			reply.put("ret", 3).put("errcode", 36).put("msg", "check sign error");
		} else if (content == null || content.trim().length() == 0) {
			reply.put("ret", 1).put("errcode", 0).put("msg", "content is empty");
		} else {
			JSONObject data = new JSONObject();
			data.put("id", Long.toString(nextId()));
			data.put("time", System.currentTimeMillis() / 1000);
			reply.put("ret", 0).put("errcode", 0).put("msg", "ok").put("data", data);
		}
		return reply.toString();
	}

	private static synchronized long nextId() {
		return ++lastId;
	}
}
