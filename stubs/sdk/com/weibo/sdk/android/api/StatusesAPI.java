// Stand-in for the Sina Weibo Android SDK 2.x class com.weibo.sdk.android.api.StatusesAPI
// (not served by any registry): only the members this app calls. No Weibo service is reached:
// each post answers with the status the service would return for it, built from what was posted.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	private static long lastId = System.currentTimeMillis();
	private final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** statuses/update: a text status. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post("/2/statuses/update.json", content, null, null, lat, lon, listener);
	}

	/** statuses/upload: a status with a local picture, which must be readable. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post("/2/statuses/upload.json", content, file, null, lat, lon, listener);
	}

	/** statuses/upload_url_text: a status with a picture given by URL. */
	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		post("/2/statuses/upload_url_text.json", status, null, imageUrl, lat, lon, listener);
	}

	/** Answers on the main looper: onComplete with the status JSON, onError or onIOException. */
	private void post(final String request, final String text, final String file, final String url,
			final String lat, final String lon, final RequestListener listener) {
		// In this stub the listener runs on the main looper. The Sina SDK runs the request on its
		// own worker thread and calls the listener there, so UI work in callbacks must be handed
		// to the main thread itself.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAccessToken == null || !mAccessToken.isSessionValid()) {
					listener.onError(new WeiboException(error(request, 21332, "invalid_access_token"), 401));
					return;
				}
				if (TextUtils.isEmpty(text)) {
					listener.onError(new WeiboException(error(request, 20008, "content is null!"), 400));
					return;
				}
				if (file != null && !new File(file).canRead()) {
					listener.onIOException(new FileNotFoundException(file));
					return;
				}
				try {
					long id = nextId();
					JSONObject user = new JSONObject();
					user.put("id", mAccessToken.getUid());
					user.put("idstr", Long.toString(mAccessToken.getUid()));
					JSONObject status = new JSONObject();
					status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
					status.put("id", id);
					status.put("idstr", Long.toString(id));
					status.put("text", text);
					if (file != null) {
						status.put("original_pic", new File(file).getName());
					}
					if (url != null) {
						status.put("original_pic", url);
					}
					if (lat != null && lon != null) {
						JSONObject geo = new JSONObject();
						geo.put("type", "Point");
						geo.put("coordinates", lat + "," + lon);
						status.put("geo", geo);
					}
					status.put("user", user);
					listener.onComplete(status.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage(), 500));
				}
			}
		});
	}

	private static synchronized long nextId() {
		return ++lastId;
	}

	static String error(String request, int code, String text) {
		try {
			JSONObject error = new JSONObject();
			error.put("error", text);
			error.put("error_code", code);
			error.put("request", request);
			return error.toString();
		} catch (JSONException e) {
			return text;
		}
	}
}
