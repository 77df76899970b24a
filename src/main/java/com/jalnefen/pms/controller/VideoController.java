/*
 * Fetches one video's details by content id and hands the caller a parsed VideoInfo, or null when
 * the reply is empty or cannot be parsed.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.VideoInfo;

import java.util.HashMap;
import java.util.Map;

import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

public class VideoController {

	/**
	 * 获取单个视频详细信息
	 * @param ctx context
	 * @param id 视频内容id
	 * @param callBack 异步回调.
	 */
	public static void detail(Context ctx, int id,
			final Listener<Boolean, VideoInfo> callBack) {

		QLHttpUtil httpUtil = new SMCHttpGet(ctx);
		httpUtil.setName("获取单个视频详细信息");
		httpUtil.setUrl(Public.getUrl("/pms-service/video/video_detail"));

		Map<String, Object> entity = new HashMap<String, Object>();
		// Only the id is sent; unlike the section and setting calls, no portalId is added.
		entity.put("id", id);

		httpUtil.setEntity(entity);

		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {

				if (callBack != null && !callBack.isCancel()) {
					String result = reply.getReplyMsgAsString();
					VideoInfo VI = null;
					if (!TextUtils.isEmpty(result)) {
						try {
							// Parses directly into VideoInfo.class using the shared Gson from
							// Public.getGson(). A JsonParseException is printed and leaves VI
							// null.
							VI = Public.getGson().fromJson(result, VideoInfo.class);
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						//解析返回结果
					}

					// Success is derived from the parse result alone, so an empty reply and a
					// malformed one both arrive as (false, null).
					callBack.onCallBack(VI != null, VI);
				}

			}
		});
	}
}
