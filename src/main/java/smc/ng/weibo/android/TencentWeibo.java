/*
 * Implements the Weibo contract for Tencent Weibo on top of one OAuthV2 token held in mOAuth,
 * which every request and getUid read. Each network call creates its own HandlerThread, posts one
 * Runnable to it, and reports back through the optional WeiboListener from that worker thread, not
 * from the caller's thread. A post, with or without a picture, counts as a success only when the
 * reply parses as JSON and its ret field is 0. Any other reply, or any exception, reports false.
 * getUserInfo maps the reply's data object into a UserInfo, caches it through updateUserInfoDB and
 * then calls back.
 */
package smc.ng.weibo.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;

import smc.ng.weibo.android.pojo.UserInfo;

public class TencentWeibo extends Weibo {

	private final String tag = TencentWeibo.class.getSimpleName();

	private OAuthV2 mOAuth;

	/**
	 * Stored as given. In the shown code, WeiboManager builds one only after isSessionValid
	 * returns true on the token.
	 */
	protected TencentWeibo(OAuthV2 accessToken) {
		this.mOAuth = accessToken;
	}

	public OAuthV2 getAccountToken() {
		return mOAuth;
	}

	@Override
	public long getExpiresTime() {
		// The token keeps its expiry as a string, so "7200" gives 7200. parseLong throws
		// NumberFormatException if the string is not a plain decimal number.
		return Long.parseLong(mOAuth.getExpiresIn());
	}

	@Override
	public WeiboType getWeiboType() {
		return WeiboType.TENCENT_WEIBO;
	}

	@Override
	public String getName() {
		return "腾讯微博";
	}

	public void addWeibo(final String content,
			final WeiboListener<Boolean, Void> callBack) {
		HandlerThread mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		Handler mWorkerHandler = new Handler(mHandlerThread.getLooper());
		// The callback runs on this new worker thread, so a listener that touches views must
		// switch to the main thread itself.
		mWorkerHandler.post(new Runnable() {

			@Override
			public void run() {
				TAPI tAPI = new TAPI("2.a");
				try {
					String result = tAPI
							.add(mOAuth, "json", content, "127.0.0.1");
					Log.v(tag, "result=" + result);
					JSONObject jsonObject = QLJsonUtil.doJSONObject(result);
					if (jsonObject != null) {
						int ret = QLJsonUtil.doInt(jsonObject.get("ret"));
						if (ret == 0) {
							if (callBack != null) {
								callBack.onCallBack(true, null);
							}
							// Returning here skips the false callback below the try, while the
							// finally block still closes the connection.
							return;
						}
					}
				} catch (Exception e) {
					// failures fall through to the false callback below
				} finally {
					tAPI.shutdownConnection();
				}
				if (callBack != null) {
					callBack.onCallBack(false, null);
				}
			}
		});
	}

	@Override
	public void addWeibo(final String content, final String imgPath,
			final WeiboListener<Boolean, Void> callBack) {
		// A null or empty path falls back to the text-only post, so callers can use this overload
		// without a picture.
		if (TextUtils.isEmpty(imgPath)) {
			this.addWeibo(content, callBack);
		} else {
			QLLog.e(tag, "腾讯微博图文分享");
			HandlerThread mHandlerThread = new HandlerThread("HandlerThread");
			mHandlerThread.start();
			Handler mWorkerHandler = new Handler(mHandlerThread.getLooper());
			mWorkerHandler.post(new Runnable() {

				@Override
				public void run() {
					TAPI tAPI = new TAPI("2.a");
					try {
						String result = tAPI.addPic(mOAuth, "json", content,
								"127.0.0.1", imgPath);
						Log.v(tag, "result=" + result);
						JSONObject jsonObject = QLJsonUtil.doJSONObject(result);
						if (jsonObject != null) {
							int ret = QLJsonUtil.doInt(jsonObject.get("ret"));
							if (ret == 0) {
								if (callBack != null) {
									callBack.onCallBack(true, null);
								}
								return;
							}
						}
					} catch (Exception e) {
						// failures fall through to the false callback below
					} finally {
						tAPI.shutdownConnection();
					}
					if (callBack != null) {
						callBack.onCallBack(false, null);
					}
				}
			});
		}
	}

	@Override
	public void getUserInfo(final Context ctx,
			final WeiboListener<Boolean, UserInfo> callBack) {
		HandlerThread mHandlerThread = new HandlerThread("HandlerThread");
		mHandlerThread.start();
		Handler mWorkerHandler = new Handler(mHandlerThread.getLooper());
		mWorkerHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					UserAPI userAPI = new UserAPI("2.a");
					String result = userAPI.info(mOAuth, "json");
					Log.v(tag, "result=" + result);
					JSONObject jsonObject = QLJsonUtil.doJSONObject(result);
					UserInfo info = null;
					if (jsonObject != null) {
						int ret = QLJsonUtil.doInt(jsonObject.get("ret"));
						if (ret == 0) {
							info = new UserInfo();
							JSONObject dataJson = (JSONObject) jsonObject
									.get("data");
							info.setNick(QLJsonUtil.doString(dataJson
									.get("nick")));
							info.setHead(QLJsonUtil.doString(dataJson
									.get("head")));
							info.setName(QLJsonUtil.doString(dataJson
									.get("name")));
							info.setUid(QLJsonUtil.doString(dataJson
									.get("openid")));
							int sex = QLJsonUtil.doInt(dataJson.get("sex"));
							// A sex of 0 is stored as 1; for example 0 becomes 1, while 2 stays 2.
							sex = sex == 0 ? 1 : sex;
							info.setSex(sex);
						}
					}
					// This is called even when info is null. updateUserInfoDB ignores null, so a
					// failed lookup keeps the previously cached entry.
					updateUserInfoDB(ctx, info);
					if (callBack != null) {
						callBack.onCallBack(info == null ? false : true, info);
					}
				} catch (Exception e) {
					// Any exception, such as a missing data object when ret is 0, reports false
					// with no UserInfo and leaves the cache unchanged.
					if (callBack != null) {
						callBack.onCallBack(false, null);
					}
				}
			}
		});
	}

	@Override
	public void addWeiboUrlText(String content, String imgUrl,
			WeiboListener<Boolean, Void> callBack) {
		// addPic takes a local path or a web address; a web address is posted as pic_url.
		this.addWeibo(content, imgUrl, callBack);
	}

	@Override
	public String getUid() {
		// The openid is the key under which Weibo caches this account's UserInfo.
		return mOAuth.getOpenid();
	}

}
