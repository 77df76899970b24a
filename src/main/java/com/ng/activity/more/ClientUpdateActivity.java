/*
 * Runs the client update download in ClientUpdateService and shows its progress in a dialog that
 * cannot be cancelled. onCreate starts the service, and onStart binds to it. Once connected, the
 * download manager's listener posts messages to the handler, which updates the progress bar and
 * status text on the main thread. The same intent object carries every start and bind request, and
 * only its action changes between them.
 */
package com.ng.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.data.Public;
import com.ng.downloader.core.ClientUpdateService;
import com.ng.downloader.core.DownloadManager;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.core.UpdateListener;
import com.ng.util.AppDialog;

import java.io.File;
import java.util.ArrayList;

import org.ql.app.alert.AlertDialog;

import smc.ng.ydtv.a.R;

public class ClientUpdateActivity extends Activity {
	private final String tag = "ClientUpdateActivity";
	private ProgressBar pb;
	private TextView text2;
	private TextView text1;
	private String name;
	private String url;
	protected DownloadManager downloadMgr = null;
	/**
	 * Both lists start empty and are replaced by the manager's own lists once the service
	 * connects.
	 */
	private ArrayList<Downloader> downloadingTaskes = new ArrayList<Downloader>();
	private ArrayList<Downloader> completedTaskes = new ArrayList<Downloader>();
	private AlertDialog dialog;
	/**
	 * Shared by every service call, so each call site sets its action just before sending it.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.setAction("action.start");
		intent.setClass(this, ClientUpdateService.class);
		startService(intent);
		// Without a usable SD card the activity closes at once, while the started download service
		// keeps running.
		if (Public.isSdCardExist(this, true)) {
			final View view = View.inflate(this,
					R.layout.activity_client_update, null);
			pb = (ProgressBar) view.findViewById(R.id.progressBar);
			text2 = (TextView) view.findViewById(R.id.text2);
			text1 = (TextView) view.findViewById(org.ql.weibo.R.id.text1);

			dialog = new AlertDialog(this);
			dialog.setTitle(name);
			dialog.setCancelable(false);
			dialog.setView(view);
			// 停止后台数据下载
			dialog.setButton(Dialog.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Before the service connects, this is still the empty initial list,
							// so the null manager is never reached.
							for (Downloader d : downloadingTaskes) {
								downloadMgr.pauseResouseDownload(d);
							}
							intent.setAction("action.stop");
							startService(intent);
							finish();
							return;
						}
					});
			// 转移到后台下载
			dialog.setButton(Dialog.BUTTON_POSITIVE, "后台下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							intent.setAction("action.backstage");
							startService(intent);
							finish();
							return;
						}
					});

			dialog.show();

		} else {
			finish();
		}
	}

	/**
	 * Receives the listener's callbacks on the main thread. Tasks are matched by URL, and the uuid
	 * in msg.obj is not read.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				for (Downloader item : copy(downloadingTaskes)) {
					if (item.getResourceUrl().equals(url)) {
						// Progress is the downloaded length over the total size. For example, 512
						// of 2048 gives 0.25, so the bar shows 25%.
						double temp = Integer.valueOf(item.getCurLength())
								.doubleValue()
								/ item.getSize();
						int progress = (int) (100 * temp);
						pb.setProgress(progress);
						text2.setText(progress + "%");
						// States not listed below leave the status text empty.
						String status = "";
						switch (item.getState()) {
						case Downloader.STATE_WAIT:// 下载的时候只会是this几种状态
						case Downloader.STATE_CONNECTING:
						case Downloader.STATE_DOWNLOADING:
							status = "下载中";
							break;
						case Downloader.STATE_PAUSED:
							status = "暂停";
							break;
						case Downloader.STATE_FAILED:
							status = item.getConnMessage();
							break;
						}
						text1.setText(status);
					}
				}
				break;
			case 1:
				// When the matching task appears in the completed list, the dialog's job is done
				// and the activity closes.
				for (Downloader d : copy(completedTaskes)) {
					if (d.getResourceUrl().equals(url)) {
						finish();
					}
				}
				break;
			}
		};
	};

	/**
	 * A copy of one of the manager's lists, taken under the lock its download threads move
	 * finished tasks under.
	 */
	private ArrayList<Downloader> copy(ArrayList<Downloader> list) {
		// Locks on the manager, so it must already be set. The handler only runs after
		// onServiceConnected registers the listener, which guarantees this.
		synchronized (downloadMgr) {
			return new ArrayList<Downloader>(list);
		}
	}

	private final UpdateListener fdListener = new UpdateListener() {
		public void notifyUpdate(String uuid) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = uuid;
			handler.sendMessage(msg);
		}

		public void notifyTaskCompleted(String uuid) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = uuid;
			handler.sendMessage(msg);
		}
	};
	/***
	 * 从ClientUpdateService取得下载管理器，监听下载进度，继续未完成的下载或安装已下载好的安装包
	 */
	private final ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The manager's listener is added before the lists are read, so any later progress
			// reaches the handler.
			downloadMgr = ((ClientUpdateService.DownloadBinder) service)
					.getDownloadManager4Update();
			downloadMgr.addListener(fdListener);
			downloadingTaskes = downloadMgr.getResourceList();
			completedTaskes = downloadMgr.getCompletedList();
			boolean found = false;
			for (Downloader d : downloadingTaskes) {
				if (d.getResourceUrl().equals(url)) {
					downloadMgr.resumeResourceDownload(d);
					found = true;
				}
			}
			// If the task is not found among active downloads, a finished package for the same URL
			// is installed directly instead of being downloaded again.
			if (!found) {
				for (Downloader d : completedTaskes) {
					if (d.getResourceUrl().equals(url)) {
						Public.installApk(ClientUpdateActivity.this,
								new File(d.getFileDirectory(), d.getFileName())
										.getAbsolutePath());
						finish();
						return;
					}
				}
			}
		}
	};

	
	@Override
	protected void onStart() {
		super.onStart();
		// Binding happens again on every start because onStop always unbinds. The dialog is shown
		// again here after onStop dismissed it.
		intent.setAction("action.bind");
		bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (downloadMgr != null) {
			// Removing the listener stops callbacks from reaching a stopped activity. The manager
			// is null here if the service never connected.
			downloadMgr.removeListener(fdListener);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		unbindService(serviceConn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id produces the same AppDialog.
		return new AppDialog(this, false);
	}
}
