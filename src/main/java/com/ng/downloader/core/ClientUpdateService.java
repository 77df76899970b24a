/*
 * Runs the client-update download in the background and mirrors its progress in one custom
 * status-bar notification. On creation it makes sure the shared Core exists, takes Core's update
 * DownloadManager and registers a listener. That listener posts its progress and completion
 * callbacks to a Handler, so the notification work runs on the looper that created the service.
 * Each handler message looks up the task whose resource URL equals updateUrl. On completion it
 * also saves a log through ClientDownloadLogController and launches the package installer. Start
 * and bind intents set name and updateUrl and switch the notify flag that gates every notification
 * post.
 */
package com.ng.downloader.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ng.activity.more.ClientUpdateActivity;
import com.ng.downloader.db.DownloadHelper;
import com.jalnefen.pms.controller.ClientDownloadLogController;

import java.io.File;
import java.util.ArrayList;

import org.ql.utils.QLFileUtil;
import org.ql.utils.debug.QLLog;

import smc.ng.ydtv.a.R;

public class ClientUpdateService extends Service {
	public static final String TAG = ClientUpdateService.class.getSimpleName();
	private DownloadManager downClientUpdate;
	public static final String ACTION_BIND = "action.bind";
	/** 通知界面 */
	public static final String ACTION_START = "action.start";
	/** 停止界面通知 */
	public static final String ACTION_STOP = "action.stop";
	/** 后台 */
	public static final String ACTION_BACKSTAGE = "action.backstage";

	/**
	 * Used both as the notification ID and as the PendingIntent request code, so each update
	 * replaces the same notification.
	 */
	private final int notifyId = 999;
	private NotificationManager nm;
	/**
	 * Set true by a bind or by an ACTION_START/ACTION_BACKSTAGE start; while it is false,
	 * updateNotification posts nothing.
	 */
	private boolean notify = false;
	private Notification notification;
	private String name = "";
	private String updateUrl = "";
	/**
	 * Returned by onBind so bound clients can reach Core's update DownloadManager directly.
	 */
	public class DownloadBinder extends Binder {
		public DownloadManager getDownloadManager4Update() {
			return downClientUpdate;
		}
	}

	/**
	 * These thresholds are in kilobytes: showFileSize treats its argument as K, so MB is 1024 K
	 * and GB is 1024*1024 K.
	 */
	private static final double MB = 1024d;
	private static final double GB = 1024 * 1024d;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because this service passes the application context, not
	 * an Activity. The file URI with the APK MIME type lets the system package installer handle
	 * the view intent.
	 */
	public static void installApk(Context ctx, String apkFilePath) {
		File file = new File(apkFilePath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/**
	 * Formats a kilobyte count with one decimal place once it reaches 1 M: 512 gives "512K", 1536
	 * gives 1536/1024 = "1.5M" and 3145728 gives "3.0G". String.format uses the default locale, so
	 * the decimal separator can differ.
	 */
	public static String showFileSize(long size) {
		String fileSize;
		if (size < MB) {
			fileSize = size + "K";
		} else if (size < GB) {
			// 达到MB，保留一位小数
			fileSize = String.format("%.1f", size / MB) + "M";
		} else {
			fileSize = String.format("%.1f", size / GB) + "G";
		}
		return fileSize;
	}

	/**
	 * Created on the thread that creates the service, so listener callbacks become notification
	 * updates on that looper; what 0 is progress and what 1 is completion.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ArrayList<Downloader> downloadingTaskes = downClientUpdate
						.getResourceList();
				for (Downloader item : downloadingTaskes) {
					// Matches by URL rather than UUID, and only the first matching task is shown.
					if (item.getResourceUrl().equals(updateUrl)) {
						updateNotification(item);
						break;
					}
				}
				break;
			case 1:
				ArrayList<Downloader> completedTaskes = downClientUpdate
						.getCompletedList();
				for (Downloader item : completedTaskes) {
					if (item.getResourceUrl().equals(updateUrl)) {
						// The log is saved and the installer is started each time a completion
						// message arrives for this URL.
						ClientDownloadLogController
								.save(getApplicationContext());
						installApk(
								getApplicationContext(),
								new File(item.getFileDirectory(), item
										.getFileName()).getAbsolutePath());
						updateNotification(item);
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * cancelAll clears every notification this app has posted, not just notifyId.
	 */
	private synchronized void removeNotification() {
		nm.cancelAll();
	}

	/**
	 * Reuses the cached Notification and rewrites its RemoteViews on each call; nm.notify with the
	 * same ID replaces the visible notification.
	 */
	private synchronized void updateNotification(Downloader item) {
		QLLog.v("t", "===updateNotification===" + notify);
		Notification nt = getNotification();
		if (notify && nt != null) {
			RemoteViews rv = nt.contentView;
			rv.setTextViewText(R.id.name, name);
			if (item.isFinished()) {
				rv.setViewVisibility(R.id.progressBar, View.INVISIBLE);
				rv.setViewVisibility(R.id.speed, View.INVISIBLE);
				rv.setTextViewText(R.id.length, "下载完成点击安装更新");
			} else {
				rv.setViewVisibility(R.id.progressBar, View.VISIBLE);
				rv.setViewVisibility(R.id.speed, View.VISIBLE);
				rv.setViewVisibility(R.id.length, View.VISIBLE);
				// Progress is a percentage: 2500 of 10000 bytes gives 0.25, which is shown as 25
				// on a maximum of 100.
				double temp = Integer.valueOf(item.getCurLength()).doubleValue()
						/ item.getSize();
				int progress = (int) (100 * temp);
				rv.setProgressBar(R.id.progressBar, 100, progress, false);

				StringBuilder buffer = new StringBuilder();
				// A non-positive size means the total is unknown, so only a placeholder is shown
				// and no speed.
				if (item.getSize() > 0) {
					buffer.append(QLFileUtil.FormetFileSize(item
							.getCurLength())
							+ "/"
							+ QLFileUtil.FormetFileSize(item.getSize()));
					// 运行中
					if (item.getState() == Downloader.STATE_DOWNLOADING) {
						buffer.append("\t\t" + showFileSize(item.getSpeed())
								+ "/S");
					}
				} else {
					buffer.append("未知大小");
				}
				rv.setTextViewText(R.id.length, buffer.toString());
				String status = "";
				// Wait, connecting and downloading all read as downloading, and a failure shows
				// the task's connection message. Any other state leaves the label empty.
				switch (item.getState()) {
				case Downloader.STATE_WAIT: // 等待
				case Downloader.STATE_CONNECTING: // 准备中
				case Downloader.STATE_DOWNLOADING: // 运行中
					status = "下载中";
					break;
				case Downloader.STATE_PAUSED: // 已停止
					status = "暂停";
					break;
				case Downloader.STATE_FAILED: // 连接失败
					status = item.getConnMessage();
					break;
				}
				rv.setTextViewText(R.id.speed, status);
			}
			nm.notify(notifyId, nt);
		}
	}

	/**
	 * Built once and cached, so the ticker text and the tap intent's name and url extras keep
	 * their values from the first build. Later changes to name reach only the name text view.
	 */
	private synchronized Notification getNotification() {
		if (notification != null) {
			return notification;
		} else {
			Context ctx = getApplicationContext();
			notification = new Notification();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = TextUtils.isEmpty(name) ? ctx
					.getString(org.ql.weibo.R.string.app_name) : name;
			notification.when = System.currentTimeMillis();
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			RemoteViews rv = new RemoteViews(ctx.getPackageName(),
					R.layout.client_update_notify);
			notification.contentView = rv;

			Intent uiintent = new Intent(getApplicationContext(),
					ClientUpdateActivity.class);
			uiintent.putExtra("name", name);
			uiintent.putExtra("url", updateUrl);
			uiintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with this
			// request code. SINGLE_TOP|CLEAR_TOP makes a tap reuse an existing
			// ClientUpdateActivity.
			PendingIntent mPendingIntent = PendingIntent.getActivity(
					getApplicationContext(), notifyId, uiintent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = mPendingIntent;

			return notification;
		}

	}

	private final UpdateListener fdListener = new UpdateListener() {

		@Override
		public void notifyUpdate(String uuid) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = uuid;
			handler.sendMessage(msg);
		}

		@Override
		public void notifyTaskCompleted(String uuid) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = uuid;
			handler.sendMessage(msg);
		}
	};

	/**
	 * @see Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Core must exist before its update manager is fetched, so startCore runs first.
		startCore();
		downClientUpdate = Core.getInstance().getDownloadManager4Update();
		// The listener is removed in onDestroy, because the manager lives in the Core singleton
		// and outlives this service.
		downClientUpdate.addListener(fdListener);
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// The extras are read for every action, so an intent without them sets name and
			// updateUrl to null.
			name = intent.getStringExtra("name");
			updateUrl = intent.getStringExtra("url");
			String action = intent.getAction();
			QLLog.e("t", "onStart --- action=" + action);
			// ACTION_STOP suppresses notifications until a later start or bind turns notify back
			// on.
			if (ACTION_STOP.equals(action)) {
				notify = false;
				removeNotification();
			} else if (ACTION_BACKSTAGE.equals(action)
					|| ACTION_START.equals(action)) {
				notify = true;
			}
		}
	}

	/**
	 * @see Service#onBind(Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		QLLog.e("t", "onBind --- " + intent.getAction());
		// Binding always enables notifications and takes name and url from the bind intent.
		notify = true;
		name = intent.getStringExtra("name");
		updateUrl = intent.getStringExtra("url");
		return new DownloadBinder();
	}

	/**
	 * @see Service#onUnbind(Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		if (downClientUpdate != null) {
			downClientUpdate.removeListener(fdListener);
		}
		super.onDestroy();
	}

	private synchronized void startCore() {
		// Creates and loads Core only while no instance exists, and calls
		// DownloadHelper.getInstance before Core's startCore queries it.
		if (Core.getInstance() == null) {
			DownloadHelper.getInstance();
			Core.createInstance();
			Core.getInstance().startCore();
		}
	}

}
