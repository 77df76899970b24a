/*
 * Handles JPush custom-message broadcasts. onReceive logs the intent's extras and passes only
 * ACTION_MESSAGE_RECEIVED on to messageReceived. That method checks the version in the extra JSON
 * against Public.getJpushVersion, parses the message body into a MessageInfo, drops it if
 * PushManager already has its id, and otherwise stores it. It then reads the user's push time
 * window from PrefsHelper. Inside the window it either posts a system notification (showMode 1)
 * that opens PushActionActivity or starts PushActionActivity directly, while "flow_activation"
 * messages skip the window and go straight to PushActionActivity.
 */
package com.ng.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ng.data.Public;
import com.ng.data.manager.PushManager;
import com.ng.helpers.PrefsHelper;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.MessageInfo;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.weibo.R;

public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		QLLog.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// 消息接收
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			messageReceived(context, bundle);
		}

	}

	/**
	 * Builds a log-only dump of the extras, one "key, value" line per entry; the notification id
	 * is read with getInt because it is stored as an int, and every other key is read with
	 * getString.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private synchronized void messageReceived(final Context context, final Bundle bundle) {
		
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		QLLog.v(TAG, "extra=" + extra);
		if (TextUtils.isEmpty(extra)) {
			QLLog.v(TAG, "接收到extra为null或json格式不正确");
			return;
		}

		// Parsing failure yields null here, which is treated the same way as an empty extra.
		JSONObject jsonExtra = QLJsonUtil.doJSONObject(extra);
		if (jsonExtra == null) {
			QLLog.v(TAG, "接收到extra为null或json格式不正确");
			return;
		}

		// The extra must carry a "version" equal to the app's expected protocol version, or the
		// whole message is ignored before the body is even read.
		if (!Public.getJpushVersion().equals(
				QLJsonUtil.doString(jsonExtra.get("version")))) {
			QLLog.v(TAG, "jpush协议匹配不正确");
			return;
		}

		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		QLLog.v(TAG, "message=" + message);

		// The body is parsed once only to confirm it is JSON; the actual mapping to MessageInfo is
		// done by Gson below.
		if (TextUtils.isEmpty(message)
				|| QLJsonUtil.doJSONObject(message) == null) {
			QLLog.v(TAG, "接收到message为null或json格式不正确");
			return;
		}
		
		Gson gson = Public.getGson();
		final MessageInfo msg = gson.fromJson(message,
				MessageInfo.class);
		// Deduplication is by message id. Because the insert below happens before the time-window
		// check, a message that arrives outside the window is still recorded, and a later copy of
		// it is dropped.
		if (msg == null || PushManager.getInstance().isExist(msg.getId())) {
			QLLog.v(TAG, "接收到MessageInfo为null或已接收过该消息");
			return;
		}
		
		//套餐激活推送通知由PushActionActivity负责显示，不受接收时间段限制
		if ("flow_activation".equals(msg.getMsgType())) {
			// The save flag is set before the insert so that the stored record carries it.
			msg.setSaveFlag(0);
		}
		PushManager.getInstance().insert(msg);
		
		// 判断是否在接收时间段内，不在则不作处理
		final PrefsHelper pre = new PrefsHelper(context, -1);
		pre.getPushTime(new Listener<Long, Long>() {
			@Override
			public void onCallBack(Long startTime, Long endTime) {
				long nowTime = System.currentTimeMillis();
				QLLog.v(TAG, "startTime=" + startTime);
				QLLog.v(TAG, "nowTime=" + nowTime);
				QLLog.v(TAG, "endTime=" + endTime);
				
				//套餐激活推送通知不能管理提示方式，由PushActionActivity负责显示
				String action = msg.getMsgType();
				
				// Both window bounds are inclusive; for example, start 1000, end 2000 and now 2000
				// counts as inside.
				if (startTime <= nowTime && nowTime <= endTime && !"flow_activation".equals(action)) {
					QLLog.v(TAG, "在接收时间段内");
					// 管理消息提示方式
					int showMode = msg.getShowMode();
					switch (showMode) {
					case 1:// 通知
						String title = msg.getTitle();
						if (TextUtils.isEmpty(title)) {
							title = context.getResources().getString(R.string.app_name);
						}
						
						String contentText;
						if (TextUtils.isEmpty(msg.getContent())) {
							contentText = "";
						} else {
							contentText = msg.getContent();
						}
						
						NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification();
						
						boolean openSound = pre.isPush2sound();
						boolean openVibrate = pre.isPush2vibrate();
						
						QLLog.v(TAG, "openSound=" + openSound);
						QLLog.v(TAG, "openVibrate=" + openVibrate);
						
						// Lights are enabled in every branch; sound and vibration are added only
						// when the matching preference is on.
						if (openSound && openVibrate) {
							notification.defaults = Notification.DEFAULT_ALL;
						} else if (openSound) {
							notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
						} else if (openVibrate) {
							notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
						} else {
							notification.defaults = Notification.DEFAULT_LIGHTS;
						}
						// The first Notification only holds icon, ticker, time and defaults, which
						// are copied into the Builder below; the object built there replaces it.
						notification.icon = smc.ng.ydtv.a.R.drawable.ic_launcher;
						notification.tickerText = TextUtils.isEmpty(contentText) ? context.getString(R.string.app_name) : contentText;
						notification.when = System.currentTimeMillis();
						notification.flags = Notification.FLAG_AUTO_CANCEL; 

						// 用系统当前时间的秒数为notificationId，使Notification唯一（使用同一个id的话，通知都是替换最后一个）
						int notificationId = (int) (System.currentTimeMillis() / 1000);

						Intent intent = new Intent(context, PushActionActivity.class);
						intent.putExtra("data", msg);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The notification id doubles as the request code, so each notification
						// gets its own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras
						// only when that request code repeats.
						PendingIntent mPendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT); //每次点击都提交intent，数据不会被覆盖
						notification = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when).setDefaults(notification.defaults).setAutoCancel(true).setContentTitle(title).setContentText(contentText).setContentIntent(mPendingIntent).build();

						manager.notify(notificationId, notification);
						break;
					default: //其他的直接显示
						PushActionActivity.startAction(context, msg);
						break;
					}
				} else {
					//套餐激活推送通知没有接收时间段限制
					if ("flow_activation".equals(action)) {
						PushActionActivity.startAction(context, msg);
					} else {
						QLLog.v(TAG, "不在接收时间段内");
					}
				}

			}
		});
	}
}
