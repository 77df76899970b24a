/*
 * Wraps the weibo-related web service calls: topic weibo lists, weibo detail, weibo saving, weibo
 * deletion and deletion of uploading videos. Each method puts request parameters in a map and
 * starts a request through the QL HTTP helper. The reply is then parsed from JSON, and the outcome
 * is handed to a Listener callback. Every callback first checks that the listener exists and is
 * not cancelled, so a null or cancelled listener silently drops the reply. One save overload
 * instead builds a multipart request with Apache HttpClient and blocks until the reply arrives.
 * The class keeps no state between calls.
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
import com.jalnefen.pms.core.pojo.WeiboInfo;
import com.jalnefen.pms.core.pojo.WeiboTopicInfo;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.network.SMCHttpPost;

/**
 * Stateless holder of static request methods; callers need no instance and no call order.
 */
public class WeiboController {
	/**
	 * 获得某话题下面的微博.
	 * 
	 * @param c
	 *            上下文对象
	 * @param topicName
	 *            话题名称
	 * @param start
	 *            起始位置
	 * @param limit
	 *            查询数量
	 * @param callBack
	 *            结果回调
	 */
	public static void topicWeiboList(final Context c, final String topicName,
			final int start, final int limit, final Listener<Integer, List<WeiboInfo>> callBack) {
		// The map is handed to the GET helper through setEntity, carrying paging values and a
		// portalId fixed at 56.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("topicName", topicName);
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("portalId", 56);
		QLHttpUtil http = new SMCHttpGet(c);
		http.setName("话题的微博列表");
		http.setUrl(Public.getUrl("/pms-service/weibo/topic_weibo_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// A missing or cancelled listener means nobody wants the result, so parsing is
				// skipped entirely.
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				String result = reply.getReplyMsgAsString();
				JSONObject json = QLJsonUtil.doJSONObject(result);
				// A reply that is unparsable, or whose results field is absent or empty, still
				// yields a callback of count 0 with an empty list, never a null list.
				if (json == null || TextUtils.isEmpty(QLJsonUtil.doString(json.get("results")))) {
					callBack.onCallBack(0, new ArrayList<WeiboInfo>());
				} else {
					String results = QLJsonUtil.doString(json.get("results"), "[]");
					// totalCount comes from its own field and is passed separately from the
					// returned page, so it need not equal the list size.
					int totalCount = QLJsonUtil.doInt(json.get("totalCount"));
					final Gson gson = Public.getGson();
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds WeiboInfo objects rather than generic maps.
					List<WeiboInfo> wis = gson.fromJson(results, new TypeToken<List<WeiboInfo>>(){}.getType());
					// A results value that Gson reads as null is replaced, keeping the promise of
					// a non-null list.
					if (wis == null) {
						wis = new ArrayList<WeiboInfo>();
					}
					callBack.onCallBack(totalCount,	wis);
				}
			}
		});
	}
	
	/**
	 * 获得某话题下面的微博.
	 * 
	 * @param c
	 *            上下文对象
	 * @param topicName
	 *            话题名称
	 * @param start
	 *            起始位置
	 * @param limit
	 *            查询数量
	 * @param callBack
	 *            结果回调
	 */
	public static void topicWeiboList(final Context c, final String topicName, String keywords, String tags, String area,
			final int start, final int limit, final Listener<Integer, List<WeiboInfo>> callBack) {
		// Same request as the shorter overload, plus optional filters: a null filter is left out
		// of the map, while an empty string is still sent, e.g. keywords "" goes out as an empty
		// keywords parameter.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("topicName", topicName);
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("portalId", 56);
		if (keywords != null) {
			entity.put("keywords", keywords);
		}
		if (tags != null) {
			entity.put("tags", tags);
		}
		if (area != null) {
			entity.put("area", area);
		}
		
		QLHttpUtil http = new SMCHttpGet(c);
		http.setName("话题的微博列表");
		http.setUrl(Public.getUrl("/pms-service/weibo/topic_weibo_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// Reply handling matches the shorter overload exactly: empty results give (0,
				// empty list), otherwise the server totalCount and the parsed list.
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				String result = reply.getReplyMsgAsString();
				JSONObject json = QLJsonUtil.doJSONObject(result);
				if (json == null || TextUtils.isEmpty(QLJsonUtil.doString(json.get("results")))) {
					callBack.onCallBack(0, new ArrayList<WeiboInfo>());
				} else {
					String results = QLJsonUtil.doString(json.get("results"), "[]");
					int totalCount = QLJsonUtil.doInt(json.get("totalCount"));
					final Gson gson = Public.getGson();
					List<WeiboInfo> wis = gson.fromJson(results, new TypeToken<List<WeiboInfo>>(){}.getType());
					if (wis == null) {
						wis = new ArrayList<WeiboInfo>();
					}
					callBack.onCallBack(totalCount,	wis);
				}
			}
		});
	}

	/**
	 * 获得微博的详细信息.
	 * 
	 * @param c
	 *            上下文对象
	 * @param id
	 *            微博编号
	 * @param callBack
	 *            结果回调
	 */
	public static void detailWeibo(final Context c, final int id,
			final Listener<Boolean, WeiboTopicInfo> callBack) {
		// Only the id and the fixed portalId are sent, and the whole reply body is parsed as one
		// WeiboTopicInfo.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("portalId", 56);
		QLHttpUtil http = new SMCHttpGet(c);
		http.setName("话题的详细信息");
		http.setUrl(Public.getUrl("/pms-service/weibo/topic/topic_detail"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				String result = reply.getReplyMsgAsString();
				if (result != null) {
					final Gson gson = Public.getGson();
					WeiboTopicInfo wi = null;
					// A malformed body is caught here, leaving wi null so the callback reports
					// failure instead of the exception escaping the reply handler.
					try {
						wi = gson.fromJson(result, WeiboTopicInfo.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// The Boolean argument is true only when parsing produced an object, and the
					// object is passed along in that case.
					callBack.onCallBack(wi != null ? true : false, wi);
				} else {
					callBack.onCallBack(false, null);
				}
			}
		});
	}
	
	/**
	 * 保存微博
	 */
	public static void save(final Context c, final WeiboInfo wi, final Listener<Boolean, Void> callBack) {
		// wi must be non-null because its getters are called at once. Picture path is sent only
		// when non-empty and videoId only when above 0, so 0 or a negative id means no video.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", wi.getUserId());
		entity.put("nickname", wi.getNickname());
		entity.put("portalId", wi.getPortalId());
		entity.put("weiboContent", wi.getWeiboContent());
		if (!TextUtils.isEmpty(wi.getPicPath())) {
			entity.put("picPath", wi.getPicPath());
		}
		if (wi.getVideoId() > 0) {
			entity.put("videoId", wi.getVideoId());
		}
		// A POST with caching turned off, since this call writes data.
		QLHttpUtil http = new SMCHttpPost(c);
		http.setUseCache(false);
		http.setName("添加微博");
		http.setUrl(Public.getUrl("/pms-service/weibo/weibo_save"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				// Success needs a parsable JSON reply whose success field reads as true; any other
				// reply reports false.
				boolean success = json != null && QLJsonUtil.doBoolean(json.get("success"));
				callBack.onCallBack(success, null);
			}
		});
	}
	
	/**
	 * 保存微博(同步上传, 可带图片文件)
	 */
	public static boolean save(final Context c, WeiboInfo wi) {
		// Runs the upload on the calling thread, so on Android it must be called off the main
		// thread. Every exception is caught and turns into a false result.
		try {
			MultipartEntity multipart = new MultipartEntity();
			// Appending "" turns numeric fields into text parts, and a null weiboContent is sent
			// as the text null.
			multipart.addPart("userId", new StringBody(wi.getUserId() + "", Charset.forName("UTF-8")));
			if (!TextUtils.isEmpty(wi.getNickname())) {
				multipart.addPart("nickname", new StringBody(wi.getNickname(), Charset.forName("UTF-8")));
			}
			multipart.addPart("portalId", new StringBody(wi.getPortalId() + "", Charset.forName("UTF-8")));
			multipart.addPart("weiboContent", new StringBody(wi.getWeiboContent() + "", Charset.forName("UTF-8")));
			if (wi.getVideoId() > 0) {
				multipart.addPart("videoId", new StringBody(wi.getVideoId() + "", Charset.forName("UTF-8")));
			}
			if (!TextUtils.isEmpty(wi.getPicPath())) {
				// Unlike the asynchronous save, the picture goes up as a file part read from the
				// local path. An unreadable file raises an exception inside the try, so the method
				// returns false.
				multipart.addPart("picFile", new FileBody(new File(wi.getPicPath())));
			}
			
			QLHttpReply reply = new QLHttpReply();
			// A fresh client per call, with 15 second connect and read timeouts, an 8192 byte
			// socket buffer, and redirects followed.
			DefaultHttpClient mHttpClinet = new DefaultHttpClient();
			HttpParams httpParams = mHttpClinet.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			HttpClientParams.setRedirecting(httpParams, true);
			HttpPost mHttpPost = new HttpPost();
			String url = Public.getUrl("/pms-service/weibo/weibo_save");
			QLLog.v("t", "url=" + url + "?userId=" + wi.getUserId() + "&nickname=" + wi.getNickname() + "&portalId="
					+ 56 + "&weiboContent=" + wi.getWeiboContent() + "&videoId=" + wi.getVideoId());
			mHttpPost.setURI(URI.create(url));
			mHttpPost.setEntity(multipart);
			multipart.consumeContent();
			HttpResponse httpResponse = mHttpClinet.execute(mHttpPost);
			// The QLHttpReply only supplies the status check here; a non-success status skips
			// reading the body and falls through to false.
			int code = httpResponse.getStatusLine().getStatusCode();
			reply.setCode(code);
			if (reply.isSuccessCode()) {
				// The body is decoded as UTF-8 before its success field is checked, the same rule
				// as the asynchronous save.
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				QLLog.v("t", "result=" + result);
				reply.setReplyMsg(result);
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				return json != null && QLJsonUtil.doBoolean(json.get("success"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a non-success status or any caught exception.
		return false;
	}

	/**
	 * 删除微博.
	 * 
	 * @param c
	 *            上下文对象
	 * @param userId
	 *            用户编号
	 * @param ids
	 *            微博编号集合
	 * @param callBack
	 *            结果回调
	 */
	public static void delete(final Context c, final int userId, final String ids, final Listener<Boolean, Void> callBack) {
		// ids is forwarded as one string exactly as the caller formatted it, with the user id,
		// over an uncached GET.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("ids", ids);
		entity.put("userId", userId);
		QLHttpUtil http = new SMCHttpGet(c);
		http.setUseCache(false);
		http.setName("删除微博");
		http.setUrl(Public.getUrl("/pms-service/weibo/weibo_delete"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				// Success is decided by ResultInfo built from the parsed reply, and no data is
				// returned beyond that flag.
				ResultInfo ri = new ResultInfo(json);
				callBack.onCallBack(ri.isSuccess(), null);
			}
		});
	}
	
	/**
	 * 删除上传视频微博.
	 * 
	 * @param c
	 *            上下文对象
	 * @param userId
	 *            用户编号
	 * @param ids
	 *            视频编号集合
	 * @param callBack
	 *            结果回调
	 */
	public static void deleteUploadingVideo(final Context c, final int userId, final String ids, final Listener<Boolean, Void> callBack) {
		// Same flow as delete, but aimed at the original/video_delete endpoint, so here ids name
		// videos rather than weibos.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("ids", ids);
		entity.put("userId", userId);
		QLHttpUtil http = new SMCHttpGet(c);
		http.setUseCache(false);
		http.setName("删除上传视频微博");
		http.setUrl(Public.getUrl("/pms-service/original/video_delete"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (callBack == null || callBack.isCancel()) {
					return;
				}
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				ResultInfo ri = new ResultInfo(json);
				callBack.onCallBack(ri.isSuccess(), null);
			}
		});
	}
	
}
