// Stand-in for the Umeng feedback SDK class com.umeng.fb.UMFeedbackService (old jar; not served
// by any registry): only the members this app calls. The feedback screen is the stand-in
// com.umeng.fb.ui.SendFeedback (declare it in the manifest, as the SDK asked); no developer
// replies come back here, so no new-reply notice is ever shown.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.ui.SendFeedback;

public class UMFeedbackService {
	/** Whether the feedback screen shows its back button. */
	public static boolean goBackButtonVisible;

	private UMFeedbackService() {
	}

	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent(context, SendFeedback.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** No reply ever comes, so there is nothing to notify of. */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void setGoBackButtonVisible() {
		goBackButtonVisible = true;
	}
}
