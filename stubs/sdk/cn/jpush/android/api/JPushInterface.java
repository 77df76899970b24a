// Stand-in for the JPush Android SDK class cn.jpush.android.api.JPushInterface (the 2013 API;
// not served by any registry): only the members this app calls. There is no push service here:
// messages reach the app's receiver as broadcasts with ACTION_MESSAGE_RECEIVED and the extras
// below, sent by whoever plays the push server (a test). setAliasAndTags keeps the alias and tags
// in the preferences file "jpush_stand_in" (keys "alias", "tags") and answers 0 on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String TAG = "JPush";
	private static boolean debugMode;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	/**
	 * A null alias or null tags leave the stored value as it is; an empty one clears it.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		SharedPreferences.Editor editor = context.getSharedPreferences("jpush_stand_in",
				Context.MODE_PRIVATE).edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", new HashSet<String>(tags));
		}
		editor.commit();
		if (debugMode) {
			Log.d(TAG, "alias=" + alias + " tags=" + tags);
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
