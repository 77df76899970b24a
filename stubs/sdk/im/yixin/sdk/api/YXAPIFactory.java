// Stand-in for the Yixin Android SDK type im.yixin.sdk.api.YXAPIFactory
// (not served by any registry). There is no Yixin client here: the API it makes plays the
// client's part. It reports the client installed and records each request it accepts in SENT
// (for tests to see what was sent).
package im.yixin.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YXAPIFactory {
	/** Every request the client accepted, oldest first. */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	private YXAPIFactory() {
	}

	public static IYXAPI createYXAPI(Context context, final String appId) {
		return new IYXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp() {
				registered = appId != null && appId.length() > 0;
				return registered;
			}

			@Override
			public boolean isYXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendRequest(BaseReq req) {
				if (!registered || req == null || !req.checkArgs()) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
