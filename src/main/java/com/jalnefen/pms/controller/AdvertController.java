package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.SectionContent;

import java.util.HashMap;
import java.util.Map;

import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

/**
 * Advert endpoints.
 */
public class AdvertController {

	/**
	 * 获取广告详情
	 * @param ctx context
	 * @param id 广告id
	 * @param callBack 异步回调: (true, 广告) or (false, null) when nothing could be read
	 */
	public static void detail(Context ctx, int id, final Listener<Boolean, SectionContent> callBack) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		// Every request in these controllers sends the same portalId, 56.
		entity.put("portalId", 56);

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("获取广告详情");
		http.setUrl(Public.getUrl("/pms-service/advert/advert_detail"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// A null or cancelled listener gets no call at all. This is the only path that
				// skips the callback.
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				String result = reply.getReplyMsgAsString();
				SectionContent sc = null;
				// An empty reply is what a failed request gives. It skips parsing and reports
				// (false, null).
				if (!TextUtils.isEmpty(result)) {
					try {
						sc = Public.getGson().fromJson(result, SectionContent.class);
					} catch (JsonParseException e) {
						// A malformed body is treated the same as no reply, so callers need only
						// test the boolean.
						sc = null;
					}
				}
				// Callers close their loading dialog here, so a failed reply calls back too.
				callBack.onCallBack(sc != null, sc);
			}
		});
	}
}
