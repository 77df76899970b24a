package com.jalnefen.pms.controller;

import android.content.Context;
import android.text.TextUtils;

import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.OriginalVideo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;

/**
 * Original (user) video endpoints. Both calls are synchronous: they block the calling thread, so
 * callers run them off the UI thread.
 */
public class OriginalVideoController {

	/**
	 * Log tag for the request and reply lines written by execute.
	 */
	private static final String tag = OriginalVideoController.class.getSimpleName();

	/**
	 * 保存原创视频 (同步)
	 * @param ctx context
	 * @param ov 原创视频: description, userId, videoSrc
	 * @return the saved video with its new id, or null on failure
	 */
	public static OriginalVideo save(Context ctx, OriginalVideo ov) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The userId is always sent, and it is 0 when never set.
			params.add(new BasicNameValuePair("userId", "" + ov.getUserId()));
			// Null fields are left out rather than sent as the text "null".
			if (ov.getDescription() != null) {
				params.add(new BasicNameValuePair("description", ov.getDescription()));
			}
			if (ov.getVideoSrc() != null) {
				params.add(new BasicNameValuePair("videoSrc", ov.getVideoSrc()));
			}
			params.add(new BasicNameValuePair("portalId", "" + 56));
			HttpPost post = new HttpPost(URI.create(Public.getUrl("/pms-service/original/video_save")));
			// Form-encoded as UTF-8 so that non-ASCII descriptions arrive intact.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// This blocks the calling thread for up to the timeouts set in execute.
			QLHttpReply reply = execute("保存原创视频", post);
			// {"success":true,"msg":"...","data":{OriginalVideo}}
			JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
			// A 200 reply whose success flag is false or absent also returns null.
			if (json != null && QLJsonUtil.doBoolean(json.get("success"))) {
				String data = QLJsonUtil.doString(json.get("data"));
				if (!TextUtils.isEmpty(data)) {
					// A malformed data object throws here, is caught below, and gives null.
					return Public.getGson().fromJson(data, OriginalVideo.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更新原创视频上传状态 (同步)
	 * @param ctx context
	 * @param id 原创视频id
	 * @param uploadStatus 上传状态: 1 上传完成
	 * @return the reply, never null; its message is null when the request failed
	 */
	public static QLHttpReply updateStatus(Context ctx, int id, int uploadStatus) {
		try {
			// All three values are ints, so they go into the query without encoding.
			String url = Public.getUrl("/pms-service/original/video_update_status") + "?id=" + id
					+ "&uploadStatus=" + uploadStatus + "&portalId=" + 56;
			return execute("更新原创视频上传状态", new HttpGet(URI.create(url)));
		} catch (Exception e) {
			e.printStackTrace();
			// Keeps the never-null contract: an empty reply with no message.
			return new QLHttpReply();
		}
	}

	/**
	 * Never throws and never returns null. The message is set only for a success status, so test
	 * it before reading the body.
	 */
	private static QLHttpReply execute(String name, HttpUriRequest request) {
		QLHttpReply reply = new QLHttpReply();
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// 15 * 1000 = 15000 ms, applied separately to connecting and to each socket read.
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
			// Redirects are followed, so the status recorded is that of the final response.
			HttpClientParams.setRedirecting(httpParams, true);
			QLLog.v(tag, name + " url=" + request.getURI());
			HttpResponse response = client.execute(request);
			reply.setCode(response.getStatusLine().getStatusCode());
			// Only a success status carries a message; anything else leaves it null.
			if (reply.isSuccessCode()) {
				// The body is decoded as UTF-8 regardless of the charset the response declares.
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				QLLog.v(tag, name + " result=" + result);
				reply.setReplyMsg(result);
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply;
	}
}
