/*
 * Hands out ready Weibo accounts for an app user and a service, starting authorization when none
 * is stored. The synchronous getWeibo reads a saved token and wraps it only if the session is
 * valid. The callback forms either answer at once, or launch the service's OAuth activity and wait
 * for its OK or canceled broadcast through a one-shot receiver registered on the held context. On
 * success, the account is reloaded from storage and its user profile is fetched to fill the cache.
 */
package smc.ng.weibo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

public class WeiboManager {

	private Context context;

	public WeiboManager(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Returns null when the stored token is not valid. isAuthorize and the callback forms rely on
	 * this null to detect a missing login.
	 */
	public Weibo getWeibo(int userId, WeiboType type) {
		Weibo mWeibo = null;
		if (type == WeiboType.SINA_WEIBO) {
			Oauth2AccessToken oAuth2AccessToken = AccessTokenKeeper
					.readAccessToken(context, userId);
			if (oAuth2AccessToken.isSessionValid()) {
				mWeibo = new SinaWeibo(oAuth2AccessToken);
			}
		} else if (type == WeiboType.TENCENT_WEIBO) {
			OAuthV2 mOAuthV2 = TencentWeiboOauthActivity.getOAuthV2(context);
			mOAuthV2 = AccessTokenKeeper.readAccessToken(context, mOAuthV2,
					userId);
			if (mOAuthV2.isSessionValid()) {
				mWeibo = new TencentWeibo(mOAuthV2);
			}
		}
		return mWeibo;
	}

	public boolean isAuthorize(int userId, WeiboType type) {
		Weibo mWeibo = getWeibo(userId, type);
		if (mWeibo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取微博,如果没有,则到微博授权页面授权,需要注册广播 </br>
	 * action.weibo.oauth.ok:授权成功 action.weibo.oauth.canceled:授权失败<br>
	 * 注意: <br>
	 * 需要在Androidmanifest.xml注册如下类 <br>
	 * activity android:name="smc.ng.weibo.android.SinaWeiboOauthActivity"
	 * android:configChanges="orientation|keyboardHidden" android:theme=
	 * "@android:style/Theme.Translucent" <br>
	 * activity android:name="smc.ng.weibo.android.TencentWeiboOauthActivity"
	 * android:configChanges="orientation|keyboardHidden" android:theme=
	 * "@android:style/Theme.Translucent"
	 * 
	 * @param userId
	 * @param type
	 * @param callBack
	 */
	public void getWeibo(int userId, WeiboType type,
			WeiboListener<Boolean, Weibo> callBack) {
		this.getWeibo(userId, type, true, callBack);
	}

	/**
	 * Does nothing when callBack is null, not even start authorization. With forceOauth false, a
	 * missing account is reported as false with null.
	 */
	public void getWeibo(int userId, WeiboType type, boolean forceOauth,
			WeiboListener<Boolean, Weibo> callBack) {
		if (callBack != null) {
			Weibo mWeibo = getWeibo(userId, type);
			if (mWeibo == null && forceOauth == true) {
				startWeiboOauth(userId, type, callBack);
			} else {
				if (callBack != null) {
					callBack.onCallBack(mWeibo != null, mWeibo);
				}
			}
		}
	}

	private void startWeiboOauth(final int userId, final WeiboType type,
			final WeiboListener<Boolean, Weibo> callBack) {
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context ctx, Intent intent) {
				// The receiver unregisters on the first matching broadcast, so each authorization
				// run answers its callback once and a later run registers a fresh receiver.
				context.unregisterReceiver(this);
				String action = intent.getAction();
				if (WeiboAction.ACTION_WEIBO_OAUTH_OK.equals(action)) {
					// The account is rebuilt from storage because the activity saved the token
					// instead of passing it back.
					Weibo mWeibo = getWeibo(userId, type);
					if (callBack != null) {
						callBack.onCallBack(mWeibo != null, mWeibo);
					}
					Toast.makeText(context, "授权成功", Toast.LENGTH_LONG).show();
					if (mWeibo != null) {
						// Fetches the profile with no listener, only to fill the weibo_info cache.
						mWeibo.getUserInfo(context, null);
					}
				} else if (WeiboAction.ACTION_WEIBO_OAUTH_CANCELED
						.equals(action)) {
					if (callBack != null) {
						callBack.onCallBack(false, null);
					}
					Toast.makeText(context, "授权失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WeiboAction.ACTION_WEIBO_OAUTH_OK);
		mIntentFilter.addAction(WeiboAction.ACTION_WEIBO_OAUTH_CANCELED);
		context.registerReceiver(receiver, mIntentFilter);
		Intent intent = new Intent();
		intent.putExtra(TencentWeiboOauthActivity.EXTRA_USER_ID, userId);
		// Any type other than SINA_WEIBO opens the Tencent activity. Both activities read the user
		// id from the same extra key.
		if (type == WeiboType.SINA_WEIBO) {
			intent.setClass(context, SinaWeiboOauthActivity.class);
		} else {
			intent.setClass(context, TencentWeiboOauthActivity.class);
		}
		context.startActivity(intent);
	}
}
