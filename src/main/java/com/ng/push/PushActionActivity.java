/*
 * Opens on top of any screen, builds an alert from the serialized MessageInfo, and closes itself
 * whenever that dialog goes away. hasAction decides which buttons appear and doAction carries out
 * the chosen one; both are keyed on msgType and msgParam.
 */
package com.ng.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.ng.activity.web.BrowserActivity;
import com.ng.data.manager.PlayerManager;
import com.jalnefen.pms.core.pojo.MessageInfo;

import org.ql.app.alert.AlertDialog;

import smc.ng.ydtv.a.R;

/**
 * Shows one push message (extra "data") as a dialog over whatever is on screen. Its msgType says
 * what "查看" opens: "url" opens msgParam in the browser, a content type number plays the content
 * whose id is msgParam; other types (e.g. "flow_activation") are only shown.
 */
public class PushActionActivity extends Activity {

	public static final String EXTRA_DATA = "data";

	/**
	 * NEW_TASK lets this be started from a context that is not an activity, such as a service or
	 * receiver.
	 */
	public static void startAction(Context context, MessageInfo msg) {
		Intent intent = new Intent(context, PushActionActivity.class);
		intent.putExtra(EXTRA_DATA, msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final MessageInfo msg = (MessageInfo) getIntent().getSerializableExtra(EXTRA_DATA);
		// Without a message there is nothing to show, so the activity closes at once.
		if (msg == null) {
			finish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A null or empty title falls back to the app name, and a null content becomes an empty
		// message.
		builder.setTitle(TextUtils.isEmpty(msg.getTitle()) ? getString(R.string.app_name) : msg.getTitle());
		builder.setMessage(msg.getContent() == null ? "" : msg.getContent());
		if (hasAction(msg)) {
			builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doAction(msg);
				}
			});
			builder.setNegativeButton("关闭", null);
		} else {
			builder.setPositiveButton("确定", null);
		}
		Dialog dialog = builder.create();
		// Every dismissal, whether from either button or a cancel, finishes the activity so it
		// ends with its dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Reads msgType as a number. Non-numeric or null types, "url" among them, give -1, which
	 * hasAction treats as no content type.
	 */
	private static int contentType(MessageInfo msg) {
		try {
			return Integer.parseInt(msg.getMsgType());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Example: type "5" with param "123" has an action, but types "0", "-2" and "flow_activation"
	 * do not, and neither does any type with an empty param.
	 */
	private static boolean hasAction(MessageInfo msg) {
		if (TextUtils.isEmpty(msg.getMsgParam())) {
			return false;
		}
		return "url".equals(msg.getMsgType()) || contentType(msg) > 0;
	}

	private void doAction(MessageInfo msg) {
		if ("url".equals(msg.getMsgType())) {
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", msg.getMsgParam());
			startActivity(intent);
		} else {
			// msgParam must parse as an integer content id; otherwise the tap only logs the stack
			// trace.
			try {
				PlayerManager.play(this, contentType(msg), Integer.parseInt(msg.getMsgParam()), 0);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
