/*
 * Fetches the lists shown on the recommend home page: notices, recommended items and live
 * channels. Each public method passes its fixed section id, an optional content type and a Gson
 * Type to contentList. contentList sends one asynchronous GET to the section content_list path for
 * items 0 to 999 and decodes the reply's "results" array into that element type before calling
 * back.
 */
package com.jalnefen.pms.controller;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.SectionContent;

import java.lang.reflect.Type;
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
 * Data of the recommend home page, read from the section content lists of its fixed sections.
 * Every callback gets a list, never null: (true, items) when the reply was read, (false, empty
 * list) otherwise.
 */
public class HomeRecommendController {

	/** 公告栏目 */
	private static final int SECTION_NOTIFICATION = 4021;
	/** 推荐栏目; sortNo of each item is row * 100 + position */
	private static final int SECTION_RECOMMEND = 4019;
	/** 直播栏目 */
	private static final int SECTION_LIVE = 4020;

	/**
	 * 获取公告
	 */
	public static void getNotificationData(Context ctx, Listener<Boolean, List<SectionContent>> callBack) {
		contentList(ctx, "获取首页公告", SECTION_NOTIFICATION, -1,
				new TypeToken<List<SectionContent>>() {
				}.getType(), callBack);
	}

	/**
	 * 获取推荐子栏目内容
	 */
	public static void subsectionContentList(Context ctx, Listener<Boolean, List<SectionContent>> callBack) {
		contentList(ctx, "获取首页推荐内容", SECTION_RECOMMEND, -1,
				new TypeToken<List<SectionContent>>() {
				}.getType(), callBack);
	}

	/**
	 * 获取直播频道
	 */
	public static void getLiveData(Context ctx, Listener<Boolean, List<BroadcastChannel>> callBack) {
		// Only this call filters by content type, sending 4; the other two pass -1, which
		// contentList leaves out of the query.
		contentList(ctx, "获取首页直播", SECTION_LIVE, 4,
				new TypeToken<List<BroadcastChannel>>() {
				}.getType(), callBack);
	}

	/**
	 * T is erased at run time, so the caller's TypeToken carries the full List type that Gson
	 * needs to build elements of the right class.
	 */
	private static <T> void contentList(Context ctx, String name, int sectionId, int contentType,
			final Type type, final Listener<Boolean, List<T>> callBack) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", sectionId);
		entity.put("start", 0);
		entity.put("limit", 1000);
		entity.put("portalId", 56);
		// Any negative value means no filter: with -1 the contentType key is not sent at all.
		if (contentType >= 0) {
			entity.put("contentType", contentType);
		}

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName(name);
		http.setUrl(Public.getUrl("/pms-service/section/content_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				List<T> list = null;
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json != null) {
					try {
						// "[]" is the fallback text passed to doString for "results", so a JSON
						// object without that key can decode to an empty list and still report
						// true.
						list = Public.getGson().fromJson(QLJsonUtil.doString(json.get("results"), "[]"), type);
					} catch (JsonParseException e) {
						list = null;
					}
				}
				// A non-JSON reply and a parse error both end here. They give false with a fresh
				// empty list, so callers can iterate without a null check.
				if (list == null) {
					callBack.onCallBack(false, new ArrayList<T>());
				} else {
					callBack.onCallBack(true, list);
				}
			}
		});
	}
}
