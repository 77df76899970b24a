/*
 * Wraps one Sina weibo access token as a Weibo implementation. It reports the token's expiry and
 * uid, posts text, image-file and image-URL statuses, and fetches the user's profile through the
 * SDK's StatusesAPI and UsersAPI. Each request reports back through an optional WeiboListener. An
 * I/O error, an SDK error, a reply that does not parse as a JSON object, or a reply carrying a
 * non-empty error_code gives false; any other reply gives true. The image variants fall back to
 * the plain text post when no usable image is given, and getUserInfo passes the parsed profile to
 * updateUserInfoDB before calling back.
 */
package smc.ng.weibo.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;

import smc.ng.weibo.android.pojo.UserInfo;

public class SinaWeibo extends Weibo {
	private final String tag = SinaWeibo.class.getSimpleName();
	private Oauth2AccessToken token;
	/**
	 * Every request builds its SDK API object from this stored token, so its validity decides
	 * whether calls succeed.
	 */
	protected SinaWeibo(Oauth2AccessToken token) {
		
		this.token = token;
	}

	public Oauth2AccessToken getAccountToken() {
		return token;
	}

	@Override
	public long getExpiresTime() {
		return token.getExpiresTime();
	}

	@Override
	public WeiboType getWeiboType() {
		return WeiboType.SINA_WEIBO;
	}

	@Override
	public String getName() {
		return "新浪微博";
	}

	@Override
	public String getUid() {
		// Concatenating with an empty string turns the numeric uid into text. For example, 12345
		// becomes "12345".
		return "" + token.getUid();
	}

	/**
	 * 发布一条新微博（文本）
	 * 
	 * @param content
	 *            要发布的微博文本内容
	 */
	@Override
	public void addWeibo(String content, final WeiboListener<Boolean, Void> callBack) {
		StatusesAPI statusesApi = new StatusesAPI(token);
		statusesApi.update(content, null, null, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				Log.v(tag, "onIOException");
				if (callBack != null)
					callBack.onCallBack(false, null);
			}

			@Override
			public void onError(WeiboException e) {
				Log.v(tag, "onError");
				if (callBack != null)
					callBack.onCallBack(false, null);
			}

			@Override
			public void onComplete(String response) {
				Log.v(tag, "onComplete  " + response);
				JSONObject root = QLJsonUtil.doJSONObject(response);
				// Success means only that the reply parsed and had no error_code; the reply body
				// is not otherwise inspected.
				if (root == null || !TextUtils.isEmpty(QLJsonUtil.doString(root.get("error_code")))) { // 分享失败
					if (callBack != null)
						callBack.onCallBack(false, null);
				} else { // 分享成功
					if (callBack != null)
						callBack.onCallBack(true, null);
				}
			}

		});
	}

	/**
	 * 获取微博个人信息
	 * 
	 * @param ctx
	 * @param callBack
	 */
	@Override
	public void getUserInfo(final Context ctx, final WeiboListener<Boolean, UserInfo> callBack) {
		UsersAPI userApi = new UsersAPI(token);
		// Requests the profile of the uid held in the token itself.
		userApi.show(token.getUid(), new RequestListener() {
			@Override
			public void onComplete(String response) {
				Log.v(tag, "response=" + response);
				JSONObject root = QLJsonUtil.doJSONObject(response);
				UserInfo ui = null;
				if (root != null && TextUtils.isEmpty(QLJsonUtil.doString(root.get("error_code")))) { // 获取个人信息成功
					ui = new UserInfo();
					ui.setNick(QLJsonUtil.doString(root.get("name")));
					// Nick and name are both filled from the same "name" field.
					ui.setName(QLJsonUtil.doString(root.get("name")));
					ui.setHead(QLJsonUtil.doString(root.get("profile_image_url")));
					ui.setUid(QLJsonUtil.doString(root.get("idstr")));
					// m：男、f：女、n：未知
					String gender = QLJsonUtil.doString(root.get("gender"), "n");
					int sex = 1;
					if ("m".equals(gender)) {
						sex = 1;
					} else if ("f".equals(gender)) {
						sex = 0;
					}
					ui.setSex(sex);
				} 
				// Runs on failure too, in which case it receives null.
				updateUserInfoDB(ctx, ui);
				// The listener's flag is true exactly when a profile was built.
				if (callBack != null)
					callBack.onCallBack(ui != null, ui);
			}

			@Override
			public void onError(WeiboException e) {
				if (callBack != null)
					callBack.onCallBack(false, null);
			}

			@Override
			public void onIOException(IOException e) {
				if (callBack != null)
					callBack.onCallBack(false, null);
			}
		});
	}

	/**
	 * 发布一条新微博（图片，文本），图片不存在时只发布文本
	 * 
	 * @param content
	 *            要发布的微博文本内容
	 * @param imgPath
	 *            要发布的微博图片路径
	 */
	@Override
	public void addWeibo(String content, String imgPath, final WeiboListener<Boolean, Void> callBack) {
		// Falls back to a text-only post when the path is empty or no file exists at it.
		if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
			addWeibo(content, callBack);
		} else {
			StatusesAPI statusesApi = new StatusesAPI(token);
			statusesApi.upload(content, imgPath, null, null, new RequestListener() {
				@Override
				public void onIOException(IOException e) {
					Log.v(tag, "onIOException");
					if (callBack != null)
						callBack.onCallBack(false, null);
				}

				@Override
				public void onError(WeiboException e) {
					Log.v(tag, "onError");
					if (callBack != null)
						callBack.onCallBack(false, null);
				}

				@Override
				public void onComplete(String response) {
					Log.v(tag, "onComplete  " + response);
					JSONObject root = QLJsonUtil.doJSONObject(response);
					if (root == null || !TextUtils.isEmpty(QLJsonUtil.doString(root.get("error_code")))) { // 上传失败
						if (callBack != null)
							callBack.onCallBack(false, null);
					} else { // 上传成功
						if (callBack != null)
							callBack.onCallBack(true, null);
					}
				}
			});
		}
	}

	/**
	 * 发布一条新微博（图文URL，文本）
	 * 
	 * @param content
	 *            要发布的微博文本内容
	 * @param imgUrl
	 *            要发布的微博外部图片URL
	 */
	@Override
	public void addWeiboUrlText(String content, String imgUrl, final WeiboListener<Boolean, Void> callBack) {
		// Only an empty URL falls back to text; a non-empty URL goes to the server as given.
		if (TextUtils.isEmpty(imgUrl)) {
			addWeibo(content, callBack);
		} else {
			QLLog.e(tag, "新浪微博图文分享");
			StatusesAPI statusesApi = new StatusesAPI(token);
			statusesApi.uploadUrlText(content, imgUrl, null, null, new RequestListener() {
				@Override
				public void onIOException(IOException e) {
					Log.v(tag, "onIOException");
					if (callBack != null)
						callBack.onCallBack(false, null);
				}

				@Override
				public void onError(WeiboException e) {
					Log.v(tag, "onError ：" + e.getMessage() + "    statusCode is " + e.getStatusCode());
					if (callBack != null)
						callBack.onCallBack(false, null);
				}

				@Override
				public void onComplete(String response) {
					Log.v(tag, "onComplete  " + response);
					JSONObject root = QLJsonUtil.doJSONObject(response);
					if (root == null || !TextUtils.isEmpty(QLJsonUtil.doString(root.get("error_code")))) { // 上传失败
						if (callBack != null)
							callBack.onCallBack(false, null);
					} else { // 上传成功
						if (callBack != null)
							callBack.onCallBack(true, null);
					}
				}
			});
		}
	}
}
