/*
 * Registers the app key read from resources with the WeChat SDK each time this receiver gets a
 * broadcast, without needing a Weixin instance.
 */
package smc.ng.weixin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.ql.weibo.R;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String appkey = context.getResources().getString(R.string.weixin_appkey);
		IWXAPI api = WXAPIFactory.createWXAPI(context, appkey, true);
		api.registerApp(appkey);
	}
}
