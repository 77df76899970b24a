/*
 * An Android service that creates the shared Core on its first creation and ends it on destroy.
 * Start intents with one of three actions each carry a serialized Downloader under "data". The
 * service tags it with a type, inserts it through DownloadHelper and resumes it on the matching
 * Core manager. Bound clients get a DownloadBinder that returns those three managers.
 */
package com.ng.downloader.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ng.downloader.db.DownloadHelper;

import org.ql.utils.debug.QLLog;

public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		QLLog.i(TAG, " onCreate");
		startCore();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		QLLog.v(TAG, "onStart");
		// The intent can be null on a restart; actions that are not recognised are ignored.
		if (intent != null) {
			String action = intent.getAction();
			if ("smc.ng.downloader.add".equals(action)) {
				Downloader d = (Downloader) intent.getSerializableExtra("data");
				DownloadManager downloadMgr = Core.getInstance().getDownloadManager4Video();
				if (d != null && downloadMgr != null) {
					d.setType("video");
					// A video is skipped if DownloadHelper already has one with the same content
					// type and video id, or with the same URL.
					if (DownloadHelper.getInstance().isDownloading(d.getContentType(), d.getVideoId())) {
						QLLog.v(TAG, "已在下载列表中");
					} else if (DownloadHelper.getInstance().isDownloading(d.getResourceUrl())) {
						QLLog.v(TAG, "已在下载列表中");
					} else {
						DownloadHelper.getInstance().insert(d);
						downloadMgr.resumeResourceDownload(d);
					}
				}
			} else if ("smc.ng.downloader.clientupdate".equals(action)) {
				Downloader d = (Downloader) intent.getSerializableExtra("data");
				// Client updates have no duplicate check, so each intent inserts and resumes the
				// task.
				DownloadManager downloadMgr = Core.getInstance().getDownloadManager4Update();
				if (d != null && downloadMgr != null) {
					d.setType("clientupdate");
					DownloadHelper.getInstance().insert(d);
					downloadMgr.resumeResourceDownload(d);
				}
			} else if ("smc.ng.downloader.flow".equals(action)) {
				Downloader d = (Downloader) intent.getSerializableExtra("data");
				DownloadManager downloadMgr = Core.getInstance().getDownloadManager4Flow();
				if (d != null && downloadMgr != null) {
					d.setType("flow");
					// Flow downloads are skipped only when the same URL is already in
					// DownloadHelper.
					if (DownloadHelper.getInstance().isDownloading(d.getResourceUrl())) {
						QLLog.v(TAG, "已在下载列表中");
					} else {
						DownloadHelper.getInstance().insert(d);
						downloadMgr.resumeResourceDownload(d);
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		QLLog.i(TAG, " onBind");
		// Each binder returns whatever managers Core holds at the time of the call.
		return new DownloadBinder();
	}

	@Override
	public void onDestroy() {
		QLLog.i(TAG, " onDestroy");
		stopCore();
		super.onDestroy();
	}

	public class DownloadBinder extends Binder {

		public DownloadManager getDownloadManager4Video() {
			return Core.getInstance().getDownloadManager4Video();
		}

		public DownloadManager getDownloadManager4Update() {
			return Core.getInstance().getDownloadManager4Update();
		}

		public DownloadManager getDownloadManager4Flow() {
			return Core.getInstance().getDownloadManager4Flow();
		}
	}

	private synchronized void startCore() {
		// A Core is created only when none exists, so the service can be created again without
		// building a second one.
		if (Core.getInstance() == null) {
			DownloadHelper.getInstance();//先初始化数据库
			Core.createInstance();
			Core.getInstance().startCore();
		}
	}

	private synchronized void stopCore() {
		if (Core.getInstance() != null) {
			Core.terminate();
		}
	}
}
