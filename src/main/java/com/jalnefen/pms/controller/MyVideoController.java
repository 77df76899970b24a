package com.jalnefen.pms.controller;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ng.AndroidFactory;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.WeiboInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

/**
 * The user's own posts and uploaded videos. It takes no Context and uses the application context.
 */
public class MyVideoController {

	/**
	 * 我的视频列表
	 * @param start 起始位置
	 * @param limit 查询数量
	 * @param userId 用户id
	 * @param callBack 异步回调: (totalCount, 列表); (0, empty list) when nothing could be read
	 */
	public static void list(int start, int limit, int userId, final Listener<Integer, List<WeiboInfo>> callBack) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", userId);
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("portalId", 56);

		// The application context keeps the pending request from holding any Activity.
		QLHttpUtil http = new SMCHttpGet(AndroidFactory.getApplicationContext());
		http.setName("我的视频列表");
		// With the cache off, every call asks the server, so new uploads and deletions show at
		// once.
		http.setUseCache(false);
		http.setUrl(Public.getUrl("/pms-service/weibo/user_weibo_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				int totalCount = 0;
				List<WeiboInfo> list = null;
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json != null) {
					// An empty string is also replaced by "[]" below, so both cases give an empty
					// list, not a failure.
					String results = QLJsonUtil.doString(json.get("results"), "[]");
					try {
						list = Public.getGson().fromJson(TextUtils.isEmpty(results) ? "[]" : results,
								new TypeToken<List<WeiboInfo>>() {
								}.getType());
						// The count is read only after the list parses, so a parse failure leaves
						// it 0. It is the server's total across pages, not list.size(): start 20,
						// limit 10 can give 10 items with totalCount 57.
						totalCount = QLJsonUtil.doInt(json.get("totalCount"), 0);
					} catch (JsonParseException e) {
						// An unreadable list drops the count as well.
						list = null;
					}
				}
				// The caller reads the size and unboxes the count, so neither is ever null.
				callBack.onCallBack(list == null ? 0 : totalCount, list == null ? new ArrayList<WeiboInfo>() : list);
			}
		});
	}
}
