/*
 * Holds one process-wide set of three DownloadManagers, for video, client-update and flow
 * downloads. createInstance builds it once, and startCore fills each manager from the database
 * rows of its type. terminate pauses every in-progress task before dropping the instance, after
 * which getInstance returns null until createInstance runs again.
 */
package com.ng.downloader.core;

import com.ng.downloader.db.DownloadHelper;

import java.util.ArrayList;

import org.ql.utils.debug.QLLog;

public class Core {
	private static final String TAG = Core.class.getSimpleName();
	/** 下载管理器 - 视频 */
	private DownloadManager downVideo;
	/** 下载管理器 - 客户端更新 */
	private DownloadManager downClientUpdate;

	private DownloadManager downFlow;
	/**
	 * Null until createInstance runs, and null again after terminate.
	 */
	private static Core instance = null;

	private Core() {
		downVideo = new DownloadManager();
		downClientUpdate = new DownloadManager();
		downFlow = new DownloadManager();
	}

	public static void createInstance() {
		if (instance == null) {
			instance = new Core();
		}
	}

	public static Core getInstance() {
		return instance;
	}

	public static void terminate() {
		if (instance != null) {
			instance.stopCore();
		}

		instance = null;
	}

	/**
	 * 初始化时，将数据库写入DownloadManager里面
	 */
	private void init(DownloadManager dm, String selection,
			String[] selectionArgs) {
		ArrayList<Downloader> tasks = DownloadHelper.getInstance().query(
				selection, selectionArgs);
		ArrayList<Downloader> completedTaskes = dm.getCompletedList();
		ArrayList<Downloader> downloadingTaskes = dm.getResourceList();

		int len = tasks.size();
		for (int i = 0; i < len; ++i) {
			Downloader task = tasks.get(i);
			QLLog.i(TAG, "isFinished " + task.isFinished());
			if (task.isFinished()) {
				// 已完成
				task.setState(Downloader.STATE_FINISHED);
				completedTaskes.add(task);
			} else {
				downloadingTaskes.add(task);
			}
		}

	}

	/**
	 * 数据库中的数据入队列
	 */
	public void startCore() {
		init(downVideo, "type=?",
				new String[] { "video" });
		init(downClientUpdate, "type=?",
				new String[] { "clientupdate" });
		init(downFlow, "type=?",
				new String[] { "flow" });
	}

	/**
	 * 停止时暂停所有下载
	 */
	public void stopCore() {
		// Only tasks in each resource list are paused; the completed lists are left untouched.
		ArrayList<Downloader> dtList = downVideo.getResourceList();
		for (Downloader dt : dtList) {
			downVideo.pauseResouseDownload(dt);
		}
		ArrayList<Downloader> u = downClientUpdate.getResourceList();
		for (Downloader dt : u) {
			downClientUpdate.pauseResouseDownload(dt);
		}
		ArrayList<Downloader> f = downFlow.getResourceList();
		for (Downloader dt : f) {
			downFlow.pauseResouseDownload(dt);
		}
	}

	public DownloadManager getDownloadManager4Video() {
		return downVideo;
	}

	public DownloadManager getDownloadManager4Update() {
		return downClientUpdate;
	}

	public DownloadManager getDownloadManager4Flow() {
		return downFlow;
	}
}
