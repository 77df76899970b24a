/*
 * Runs the Tencent OAuth2 sign-in for one app user. onCreate builds an OAuthV2 from string
 * resources and opens the SDK's authorization web view. onActivityResult then either saves the
 * returned token under the user id and broadcasts the OK action, or broadcasts the canceled
 * action. The activity finishes after each broadcast, and WeiboManager's receiver turns that
 * broadcast into its callback.
 */
package smc.ng.weibo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.ql.weibo.R;

public class TencentWeiboOauthActivity extends Activity {

	private int userId;

	private OAuthV2 oAuth;

	public static final String EXTRA_USER_ID = "userId";

	private final String tag = TencentWeiboOauthActivity.class.getSimpleName();

	/**
	 * WeiboManager also passes this object to AccessTokenKeeper.readAccessToken, so both paths
	 * share the same app key, secret and redirect address.
	 */
	public static OAuthV2 getOAuthV2(final Context ctx) {
		String appkey = ctx.getResources().getString(
				R.string.weibo_tencent_appkey);
		String redirectRul = ctx.getResources().getString(
				R.string.weibo_tencent_redirect_url);
		String clientSecret = ctx.getResources().getString(
				R.string.weibo_tencent_secret);
		OAuthV2 oAuth = new OAuthV2(redirectRul);
		oAuth.setClientId(appkey);
		oAuth.setClientSecret(clientSecret);
		return oAuth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The value is -1 when the starter put no user id, and the token is then saved under -1.
		userId = getIntent().getIntExtra(EXTRA_USER_ID, -1);
		oAuth = getOAuthV2(this);
		Intent intent = new Intent(this, OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", oAuth);
		this.startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the start call in onCreate, and result code 2 is the only result
		// treated as a finished web view. A status of 0 on the returned OAuthV2 marks success;
		// everything else is broadcast as canceled.
		if (requestCode == 2 && resultCode == 2) {
			oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			if (oAuth.getStatus() == 0) {
				AccessTokenKeeper.keepAccessToken(this, oAuth, userId);
				Intent intent = new Intent(WeiboAction.ACTION_WEIBO_OAUTH_OK);
				this.sendBroadcast(intent);
				finish();
				return;
			}
		}
		Intent intent = new Intent(WeiboAction.ACTION_WEIBO_OAUTH_CANCELED);
		this.sendBroadcast(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status;
		// A back press counts as cancellation, so the waiting receiver in WeiboManager still gets
		// an answer and unregisters.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(WeiboAction.ACTION_WEIBO_OAUTH_CANCELED);
			this.sendBroadcast(intent);
			finish();
			status = true;
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}
}
