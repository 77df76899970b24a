/*
 * Rebuilds the app-wide download state on each content change: it queries the download manager for
 * downloads shown in the downloads UI and copies each row's ids, status, byte counts, progress and
 * local uri into GameCenterApplication.downloadMap, keyed by game id, while mapping links each
 * download id to its game id. When built with a GameInfo, it then reports that one game's status
 * through the matching callback and keeps downloadingMap in step; otherwise it calls executeSelf.
 * Subclasses supply behaviour by overriding the empty hooks.
 */
package com.pelvovex.android.embedded.gamecenter.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.util.Utils;

/**
 * 游戏下载状态改变通知类
 */
public abstract class DownloadContentObserver extends ContentObserver {
	private Context mContext;
	private DownloadManager mDownloadManager;
	private GameInfo gameInfo;

	public DownloadContentObserver(Context context, Handler handler) {
		// The handler picks the thread on which onChange is delivered.
		super(handler);
		mContext = context;
		mDownloadManager = new DownloadManager(mContext.getContentResolver(),
				mContext.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
	}

	public DownloadContentObserver(Context context, Handler handler,
			GameInfo gameInfo) {
		super(handler);
		mContext = context;
		// Only this constructor sets gameInfo, which makes handleDownloadsChanged report this
		// game's status instead of calling executeSelf.
		this.gameInfo = gameInfo;
		mDownloadManager = new DownloadManager(mContext.getContentResolver(),
				mContext.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
	}

	@Override
	public void onChange(boolean selfChange) {
		handleDownloadsChanged();
	}

	public void handleDownloadsChanged() {
		// Rows hidden from the downloads UI are skipped and never enter the maps.
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		Cursor cursor = mDownloadManager.query(baseQuery);
		// Column indexes are resolved once before the loop; getColumnIndexOrThrow throws
		// IllegalArgumentException if the cursor lacks any of them.
		int mIdColumnId = cursor
				.getColumnIndexOrThrow("_id");
		int mGameIdColumnId = cursor
				.getColumnIndexOrThrow("game_id");
		int mStatusColumnId = cursor
				.getColumnIndexOrThrow("status");
		int mTotalBytesColumnId = cursor
				.getColumnIndexOrThrow("total_size");
		int mCurrentBytesColumnId = cursor
				.getColumnIndexOrThrow("bytes_so_far");
		int mLocalUriColumnId = cursor
				.getColumnIndexOrThrow("local_uri");

		while (cursor.moveToNext()) {
			long downloadId = cursor.getLong(mIdColumnId);
			String gameId = cursor.getString(mGameIdColumnId);
			long totalBytes = cursor.getLong(mTotalBytesColumnId);
			long currentBytes = cursor.getLong(mCurrentBytesColumnId);
			int status = cursor.getInt(mStatusColumnId);
			String localUri = cursor.getString(mLocalUriColumnId);
			int progress = Utils.getProgressValue(totalBytes, currentBytes);

			// Two lookups, download id to game id and then game id to item; a download not seen
			// before has no mapping entry and takes the else branch.
			DownloadItem di = GameCenterApplication.downloadMap.get(GameCenterApplication.mapping
					.get(downloadId));
			if (di != null) {
				// Updating in place means any code holding this item sees the new values.
				di.setId(gameId);
				di.setDownloadId(downloadId);
				di.setTotalBytes(totalBytes);
				di.setCurrentBytes(currentBytes);
				di.setStatus(status);
				di.setProgress(progress);
				di.setLocalUri(localUri);
			} else {
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setDownloadId(downloadId);
				downloadItem.setId(gameId);
				downloadItem.setCurrentBytes(currentBytes);
				downloadItem.setProgress(progress);
				downloadItem.setStatus(status);
				downloadItem.setTotalBytes(totalBytes);
				downloadItem.setLocalUri(localUri);
				// Both maps are filled together so the next pass finds this item; a later row with
				// the same game id replaces the item under that key.
				GameCenterApplication.downloadMap.put(gameId, downloadItem);
				GameCenterApplication.mapping.put(downloadId, gameId);
			}
		}
		cursor.close();

		if (gameInfo != null) {
			execute();
		} else {
			executeSelf();
		}
	}

	private void execute() {
		DownloadItem di = GameCenterApplication.downloadMap.get(gameInfo
				.getGameId());
		if (di != null) {
			// A status matching none of the five cases below triggers no callback.
			int status = di.getStatus();
			// status is one of the DownloadManager.STATUS_* codes
			switch (status) {
			case DownloadManager.STATUS_PENDING:
				onPending();
				break;
			case DownloadManager.STATUS_RUNNING:
				int progress = di.getProgress();
				onRunning(progress);
				// While running, downloadingMap stores the game id as both key and value; paused,
				// successful and failed remove it, and pending leaves it as it is.
				if (GameCenterApplication.downloadingMap.get(gameInfo
						.getGameId()) == null) {
					GameCenterApplication.downloadingMap.put(
							gameInfo.getGameId(), gameInfo.getGameId());
				}
				break;
			case DownloadManager.STATUS_PAUSED:
				progress = di.getProgress();
				onPaused(progress);
				if (GameCenterApplication.downloadingMap.get(gameInfo
						.getGameId()) != null) {
					GameCenterApplication.downloadingMap.remove(gameInfo
							.getGameId());
				}
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				onSuccess();
				if (GameCenterApplication.downloadingMap.get(gameInfo
						.getGameId()) != null) {
					GameCenterApplication.downloadingMap.remove(gameInfo
							.getGameId());
				}
				break;
			case DownloadManager.STATUS_FAILED:
				onFailed();
				if (GameCenterApplication.downloadingMap.get(gameInfo
						.getGameId()) != null) {
					GameCenterApplication.downloadingMap.remove(gameInfo
							.getGameId());
				}
				break;
			}
		} else {
			// Reached when downloadMap holds no item for this game's id.
			haveNotDownload();
		}
	}

	/**
	 * These hooks are empty by default and run inside handleDownloadsChanged on whichever thread
	 * calls it; subclasses override the ones they need.
	 */
	public void executeSelf() {

	}

	public void onFailed() {

	}

	public void onSuccess() {

	}

	public void onPending() {

	}

	public void onRunning(int progress) {

	}

	public void onPaused(int progress) {

	}

	public void haveNotDownload() {

	}
}
