/*
 * Wraps the section endpoints of pms-service as static asynchronous calls. Each method fills a
 * request entity and hands it to an SMCHttpGet, with the URL taken from Public.getUrl. It then
 * starts the connection with a QLHttpResult that forwards the reply only when the caller's
 * Listener is non-null and not cancelled. contentList builds on contentListAsString and turns the
 * raw reply into counts plus a SectionContent list. detail and subList each parse the reply with
 * Gson into a single SectionInfo.
 */
package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.SectionInfo;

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

public class SectionController {

	/**
	 * 获取ContentList
	 * @param ctx context
	 * @param id 栏目Id
	 * @param start 开始索引
	 * @param limit 每页数量
	 * @param portalId PortalId，小于等于0时使用默认值
	 * @param contentType 内容类型，小于0表示所有
	 * @param keywords 关键字
	 * @param tags 标签
	 * @param area 地区
	 * @param year 年份
	 * @param sort 排序，小于0时不传
	 * @param listener 异步回调
	 */
	public static void contentListAsString(Context ctx, int id,
			int start, int limit, int portalId,
			int contentType, String keywords, String tags, String area,
			String year, int sort, final Listener<Boolean, String> listener) {

		// id, start, limit and portalId are always sent. Each other filter is added only when it
		// passes its check below, so an unset filter is absent from the request rather than sent
		// as empty or negative.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("start", start);
		entity.put("limit", limit);
		// A portalId of 0 or below is replaced by 56: portalId -1 sends 56, while portalId 12
		// sends 12.
		entity.put("portalId", portalId <= 0 ? 56 : portalId);
		// A negative contentType such as -1 is left out entirely, which the parameter doc
		// describes as all types; a contentType of 0 is sent.
		if (contentType >= 0) {
			entity.put("contentType", contentType);
		}
		if (!TextUtils.isEmpty(keywords)) {
			entity.put("keywords", keywords);
		}
		if (!TextUtils.isEmpty(tags)) {
			entity.put("tags", tags);
		}
		if (!TextUtils.isEmpty(area)) {
			entity.put("area", area);
		}
		if (!TextUtils.isEmpty(year)) {
			entity.put("year", year);
		}
		// Same rule for sort: values of 0 and above are sent, and negatives are omitted.
		if (sort >= 0) {
			entity.put("sort", sort);
		}

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("section_list");
		http.setUrl(Public.getUrl("/pms-service/section/content_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {

				// The flag is true only for a non-empty reply. An empty or null reply gives the
				// listener (false, ""), so it never receives a null string.
				if (listener != null && !listener.isCancel()) {
					String result = reply.getReplyMsgAsString();
					listener.onCallBack(!TextUtils.isEmpty(result), !TextUtils.isEmpty(result) ? result : "");
				}
			}
		});
	}

	/**
	 * 获取ContentList并解析为SectionContent列表，
	 * 回调的第一个参数为 {totalCount, showMode}
	 */
	public static void contentList(final Context ctx, int id,
			int start, int limit, int portalId,
								   int contentType, String keywords, String tags, String area,
								   String year, int sort, final Listener<Integer[], List<SectionContent>> listener) {

		contentListAsString(ctx, id, start, limit, portalId,
				contentType, keywords, tags, area, year, sort, new Listener<Boolean, String>() {

					@Override
					public void onCallBack(Boolean status, String result) {

						if (listener != null && !listener.isCancel()) {
							// The status flag from contentListAsString is not consulted. An empty
							// result is passed on as "", and the JSON parse alone decides which
							// branch runs.
							String r = result;
							if (TextUtils.isEmpty(r))
								r = "";
							JSONObject json = QLJsonUtil.doJSONObject(r);
							if (json != null) {
								// Missing fields fall back to defaults: totalCount to 0, showMode
								// to 1, and results to "[]", which Gson turns into an empty list.
								int totalCount = QLJsonUtil
										.doInt(json.get("totalCount"), 0);
								int showMode = QLJsonUtil
										.doInt(json.get("showMode"), 1);
								// results is read back as a JSON string and then parsed a second
								// time by Gson into the typed list.
								r = QLJsonUtil.doString(json.get("results"), "[]");
								Gson gson = Public.getGson();
								List<SectionContent> list = gson
										.fromJson(
												r,
												new TypeToken<List<SectionContent>>() {
												}.getType());

								// The first callback argument holds totalCount at index 0 and
								// showMode at index 1. For example, {"totalCount":42,"showMode":2}
								// yields {42, 2}.
								Integer[] iStatus = { totalCount, showMode };
								listener.onCallBack(
										iStatus,
										list == null ? new ArrayList<SectionContent>()
												: list);

							} else {
								// When the reply is not a JSON object, the listener is still
								// called, with the same defaults {0, 1} and an empty list.
								listener.onCallBack(new Integer[] { 0, 1 },
										new ArrayList<SectionContent>());
							}
						}
					}
				});
	}

	/**
	 * 获取栏目信息
	 * @param callBack 异步回调
	 */
	public static void detail(final Context ctx, int id,
			final Listener<Boolean, SectionInfo> callBack) {

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("单个栏目信息");
		http.setUrl(Public.getUrl("/pms-service/section/section_detail"));
		// The entity here is a prebuilt string, and portalId is fixed at 56 rather than taken from
		// a parameter.
		http.setEntity("id=" + id + "&portalId=" + 56);

		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply r) {

				if (callBack != null && !callBack.isCancel()) {
					String result = r.getReplyMsgAsString();
					boolean bool = false;
					SectionInfo si = null;
					if (!TextUtils.isEmpty(result)) {

						Gson gson = Public.getGson();
						// A JsonParseException is printed and swallowed. This leaves si null, so
						// the callback reports false instead of the error propagating.
						try {
							si = gson.fromJson(result, new TypeToken<SectionInfo>() {
							}.getType());
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						if (si != null) {
							bool = true;
						} else {
							bool = false;
						}
					}

					// true only ever arrives together with a non-null SectionInfo; an empty reply
					// or a failed parse gives (false, null).
					callBack.onCallBack(bool, si);
				}

			}
		});
	}

	/**
	 * 获取子栏目
	 * @param ctx context
	 * @param id 父栏目id
	 * @param portalId PortalId，小于等于0时使用默认值
	 * @param sort 排序，小于0时不传
	 * @param cache 未使用
	 * @param testMode 测试模式
	 * @param callBack 异步回调
	 */
	public static void subList(Context ctx, int id, int portalId,
			int sort, boolean cache, boolean testMode,
			final Listener<Boolean, SectionInfo> callBack) {

		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		// Same portalId and sort defaulting as in contentListAsString; testMode is always sent, as
		// a boolean.
		entity.put("portalId", portalId <= 0 ? 56 : portalId);
		if (sort >= 0) {
			entity.put("sort", sort);
		}
		entity.put("testMode", testMode);

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("sunsection_list");
		http.setUrl(Public.getUrl("/pms-service/section/subsection_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply r) {

				if (callBack != null && !callBack.isCancel()) {

					String result = r.getReplyMsgAsString();
					boolean bool = false;
					SectionInfo si = null;
					if (!TextUtils.isEmpty(result)) {

						// Parses with a new Gson instance rather than Public.getGson(); otherwise
						// the reply handling matches detail.
						Gson gson = new Gson();
						try {
							si = gson.fromJson(result, new TypeToken<SectionInfo>() {
							}.getType());
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						if (si != null) {
							bool = true;
						} else {
							bool = false;
						}
					}

					callBack.onCallBack(bool, si);
				}
			}
		});
	}
}
