// Stand-in for the Sina Weibo Android SDK 2.x class com.weibo.sdk.android.api.UsersAPI
// (not served by any registry): only the members this app calls. No Weibo service is reached:
// users/show answers with the user that the token belongs to.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** users/show: answers on the main looper with id, idstr, name, screen_name, gender, profile_image_url. */
	public void show(final long uid, final RequestListener listener) {
		// The real SDK calls the listener on a worker thread, not on the main looper as here.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String request = "/2/users/show.json";
				if (mAccessToken == null || !mAccessToken.isSessionValid()) {
					listener.onError(new WeiboException(StatusesAPI.error(request, 21332, "invalid_access_token"), 401));
					return;
				}
				if (uid <= 0) {
					listener.onError(new WeiboException(StatusesAPI.error(request, 20003, "User does not exists!"), 400));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("idstr", Long.toString(uid));
					user.put("screen_name", "微博用户" + uid);
					user.put("name", "微博用户" + uid);
					user.put("gender", "m");
					user.put("profile_image_url", "");
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage(), 500));
				}
			}
		});
	}
}
