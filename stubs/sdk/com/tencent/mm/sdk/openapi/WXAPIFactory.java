// Stand-in for the old WeChat Android SDK (libammsdk) type com.tencent.mm.sdk.openapi.WXAPIFactory
// (not served by any registry in this package). There is no WeChat client here: the API it
// makes plays the client's part. It reports the client installed (with timeline support),
// records each request it accepts in SENT (for tests to see what was sent) and answers it as the
// client does after sharing: it starts <package>.wxapi.WXEntryActivity with a response
// (errCode 0) that handleIntent hands to the activity's IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	/** Every request the client accepted, oldest first. */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	/** The API level a client with timeline sharing reports. */
	private static final int SUPPORT_API = 0x21020001;

	private WXAPIFactory() {
	}

	/**
	 * checkSignature is ignored in this stub; in the WeChat SDK, true makes the API verify the
	 * installed WeChat client's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;
		private boolean registered;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0) {
				return false;
			}
			this.appId = appId;
			registered = true;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean openWXApp() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || req == null || !req.checkArgs()) {
				return false;
			}
			SENT.add(req);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_COMMAND, COMMAND_SENDMESSAGE_TO_WX);
			intent.putExtra(EXTRA_ERRCODE, 0);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND, 0) != COMMAND_SENDMESSAGE_TO_WX) {
				return false;
			}
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
			resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
