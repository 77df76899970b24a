/*
 * Receives WeChat's callback intent after a share, hands it to the SDK, and closes itself once a
 * response arrives.
 */
package smc.ng.ydtv.a.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import smc.ng.ydtv.a.R;

public class WXEntryActivity extends Activity {
	/**
	 * Set to true on a response with error code 0. Nothing here resets it, so it stays true for
	 * later shares in the same process.
	 */
	public static boolean success = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appkey = getResources().getString(R.string.weixin_appkey);
		IWXAPI api = WXAPIFactory.createWXAPI(this, appkey, false);
		api.handleIntent(getIntent(), new IWXAPIEventHandler() {
			@Override
			public void onResp(BaseResp resp) {
				if (resp.errCode == 0) {
					success = true;
				}
				WXEntryActivity.this.finish();
			}

			@Override
			public void onReq(BaseReq req) {

			}
		});
	}

}
