/*
 * Runs Sina weibo single-sign-on authorization for the user id passed in the launching intent. It
 * saves the resulting token under that id and reports the outcome by broadcast before finishing.
 * Success sends action.weibo.oauth.ok; SDK exceptions, dialog errors, cancellation and the back
 * key send action.weibo.oauth.canceled. onActivityResult hands results to the SsoHandler so the
 * SSO flow can complete.
 */
package smc.ng.weibo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.ql.weibo.R;

/**
 * 新浪微博SSO授权页面，授权结果通过广播通知。
 */
public class SinaWeiboOauthActivity extends Activity {
	private final String tag = SinaWeiboOauthActivity.class.getSimpleName();
	public final static String EXTRA_USER_ID = "userId";
	private int userId;
	private com.weibo.sdk.android.Weibo mWeibo;
	/** SSO 授权 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Defaults to -1 when the extra is missing, in which case the token is stored under keys
		// beginning with "-1_".
		this.userId = getIntent().getIntExtra(EXTRA_USER_ID, -1);
		String APP_KEY = getResources().getString(R.string.weibo_sign_appkey);
		String REDIRECT_URL = getResources().getString(R.string.weibo_sign_redirect_url);
		// The app key and redirect URL come from string resources.
		mWeibo = com.weibo.sdk.android.Weibo.getInstance(APP_KEY, REDIRECT_URL);

		mSsoHandler = new SsoHandler( SinaWeiboOauthActivity.this/* Activity */,
				mWeibo/* Weibo对象 */);
		// Authorization starts as soon as the activity is created; no content view is set.
		mSsoHandler.authorize(new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Log.v(tag, "onComplete");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// Long.parseLong throws if uid is missing or not numeric. In that case the token is
			// not saved and no broadcast is sent.
			accessToken.setUid(Long.parseLong(uid));
			// The token is committed before the broadcast, so a receiver reading it through
			// AccessTokenKeeper finds it already stored.
			AccessTokenKeeper.keepAccessToken(SinaWeiboOauthActivity.this, accessToken, userId);
			Intent result = new Intent("action.weibo.oauth.ok");
			sendBroadcast(result);
			SinaWeiboOauthActivity.this.finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.v(tag, "onWeiboException  " + e.getStatusCode() + ":" + e.getMessage());
			Intent result = new Intent("action.weibo.oauth.canceled");
			sendBroadcast(result);
			SinaWeiboOauthActivity.this.finish();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Log.v(tag, "onError  " + e.getMessage());
			Intent result = new Intent("action.weibo.oauth.canceled");
			sendBroadcast(result);
			SinaWeiboOauthActivity.this.finish();
		}

		@Override
		public void onCancel() {
			Log.v(tag, "onCancel");
			Intent result = new Intent("action.weibo.oauth.canceled");
			sendBroadcast(result);
			SinaWeiboOauthActivity.this.finish();
		}
	}

    @Override  
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	// The back key is consumed: it broadcasts cancellation and finishes instead of using the
    	// default handling.
    	if(keyCode==KeyEvent.KEYCODE_BACK){  
	    	Intent result = new Intent("action.weibo.oauth.canceled");
			sendBroadcast(result);
			this.finish();
            return true;
        }else   {   
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwarding here lets the SSO handler finish authorization and call AuthDialogListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
