/*
 * Runs the downloads recorded in the provider. onStartCommand and the content observer both call
 * updateFromProvider, which scans every row. Rows flagged deleted lose their file and row, and
 * each PENDING row not already in mRunning gets its own DownloadThread. A thread re-reads its row,
 * moves it from PENDING to RUNNING, streams the HTTP body to disk while writing progress, and
 * re-checks after each buffer that the row is still RUNNING. This is how pause and delete take
 * effect simply by changing the row. mRunning is shared between the main-thread scans and the
 * worker threads, guarded by its own lock.
 */
package com.pelvovex.android.embedded.gamecenter.provider.downloads;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.framework.util.JPLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务：观察下载记录，为等待中的下载开线程通过 HTTP 下载到记录的保存目录（可断点续传），
 * 边下边更新已下载字节；记录被暂停时停止，被标记删除时删除文件和记录；完成后发出下载完成广播。
 */
public class DownloadService extends Service {

	private static final int BUFFER_SIZE = 4096;
	/**
	 * Holds ids that have a live thread. The scan skips them, so one row never gets two threads,
	 * and a deleted row whose thread is still live is cleared only after that thread ends.
	 */
	private final Set<Long> mRunning = new HashSet<Long>();
	private Handler mHandler;
	private ContentObserver mObserver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The main looper runs observer callbacks and the rescans threads post, while
		// onStartCommand also runs on the main thread. Scans therefore never overlap each other;
		// only the worker threads touch mRunning concurrently.
		mHandler = new Handler(Looper.getMainLooper());
		mObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				updateFromProvider();
			}
		};
		// With descendants set to true, the row-level addresses the provider notifies also reach
		// this observer.
		getContentResolver().registerContentObserver(DownloadManager.getContentUri(), true, mObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateFromProvider();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	/**
	 * 删除标记删除的下载，启动等待中的下载。
	 */
	private void updateFromProvider() {
		// No selection is passed, so the scan also sees deleted rows, unlike
		// DownloadManager.Query.
		Cursor c = getContentResolver().query(DownloadManager.getContentUri(), null, null, null, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				long id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
				boolean deleted = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DELETED)) == 1;
				int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				// The check and the add happen under one lock, so a finishing thread's remove
				// cannot slip between them.
				synchronized (mRunning) {
					if (mRunning.contains(id)) {
						continue;
					}
					if (deleted) {
						// Deleting the row notifies observers, which queues yet another scan on
						// the main thread.
						deleteDownload(id, c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DATA)));
					} else if (status == DownloadManager.STATUS_PENDING) {
						// The id is added before the thread starts, so a scan triggered by this
						// thread's first update already skips the row.
						mRunning.add(id);
						new DownloadThread(id).start();
					}
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * A row that never started has no file path, so only the row is removed.
	 */
	private void deleteDownload(long id, String path) {
		if (path != null) {
			new File(path).delete();
		}
		getContentResolver().delete(rowUri(id), null, null);
	}

	private Uri rowUri(long id) {
		return Uri.withAppendedPath(DownloadManager.getContentUri(), String.valueOf(id));
	}

	/**
	 * The provider combines the row id with this condition. For example, where "status=1" makes
	 * the update apply only if the row is still PENDING, so a concurrent pause or delete is not
	 * overwritten.
	 */
	private void update(long id, ContentValues values, String where) {
		getContentResolver().update(rowUri(id), values, where, null);
	}

	/**
	 * 一条下载的下载线程。
	 */
	private class DownloadThread extends Thread {
		private final long id;
		/**
		 * This records whether the PENDING to RUNNING update has been sent, which decides the
		 * status the failure update must match.
		 */
		private boolean started;

		DownloadThread(long id) {
			this.id = id;
		}

		@Override
		public void run() {
			try {
				download();
			} catch (Exception e) {
				JPLogger.d(DownloadService.this, "下载失败：" + e);
				ContentValues values = new ContentValues();
				values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
				// The failure status is written only if the row still has the status this thread
				// last set. For example, if the connection drops after the user paused, the row is
				// PAUSED, nothing matches, and it stays paused.
				update(id, values, DownloadManager.COLUMN_DELETED + "=0 AND " + DownloadManager.COLUMN_STATUS + "="
						+ (started ? DownloadManager.STATUS_RUNNING : DownloadManager.STATUS_PENDING));
			} finally {
				// The id is removed first, then a rescan is posted. A row resumed or deleted while
				// this thread ran was skipped by earlier scans, and this rescan picks it up.
				synchronized (mRunning) {
					mRunning.remove(id);
				}
				// 线程结束前又被继续或删除的下载，再检查一次
				mHandler.post(new Runnable() {
					public void run() {
						updateFromProvider();
					}
				});
			}
		}

		private void download() throws Exception {
			String url, destination, path, gameId;
			// The row is read again because it may have been paused or deleted between the scan
			// and this thread starting. The cursor is closed before any network work begins.
			Cursor c = getContentResolver().query(rowUri(id), null, null, null, null);
			try {
				if (!c.moveToFirst() || c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DELETED)) == 1
						|| c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_PENDING) {
					return;
				}
				url = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
				destination = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DESTINATION));
				path = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DATA));
				gameId = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_GAME_ID));
			} finally {
				c.close();
			}
			// An existing partial file is continued. For example, a file of 300000 bytes sends
			// "Range: bytes=300000-".
			long have = path != null && new File(path).exists() ? new File(path).length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IllegalStateException("HTTP " + code);
			}
			// A 200 response means the server sent the whole body instead of the range. The count
			// is reset to 0, and the file is then opened for overwrite rather than append.
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			}
			// The path is chosen once and saved in _data, so later resumes reuse the same file.
			if (path == null) {
				path = new File(destination, fileName(conn, url, gameId)).getAbsolutePath();
			}
			long length = conn.getContentLength();
			// getContentLength returns -1 when the length is unknown. For example, a 206 response
			// of 700000 bytes after 300000 already held gives a total of 1000000; an unknown
			// length gives -1, which Utils.getProgressValue shows as 0.
			long total = length < 0 ? -1 : have + length;
			ContentValues start = new ContentValues();
			start.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
			start.put(DownloadManager.COLUMN_DATA, path);
			start.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
			start.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, have);
			// This update applies only to a row that is still PENDING. If the row was paused or
			// deleted meanwhile, nothing changes, isRunning then fails, and the body is never
			// read.
			update(id, start, DownloadManager.COLUMN_DELETED + "=0 AND " + DownloadManager.COLUMN_STATUS + "="
					+ DownloadManager.STATUS_PENDING);
			started = true;
			if (!isRunning()) {
				conn.disconnect();
				return;
			}
			InputStream in = conn.getInputStream();
			// The file is appended to only when continuing a partial download; otherwise it is
			// truncated.
			FileOutputStream out = new FileOutputStream(path, have > 0);
			try {
				byte[] buf = new byte[BUFFER_SIZE];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					have += n;
					ContentValues progress = new ContentValues();
					progress.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, have);
					// Every buffer writes the running byte count with no extra condition.
					update(id, progress, null);
					// On pause or delete, the return passes through the finally block that closes
					// the streams. The partial file is kept for a later resume, and no broadcast
					// is sent.
					if (!isRunning()) {
						return;
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			ContentValues done = new ContentValues();
			done.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
			// The total is replaced with the bytes actually held, so an unknown -1 becomes the
			// real size, such as 1000000.
			done.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, have);
			done.put(DownloadManager.COLUMN_LOCAL_URI, Uri.fromFile(new File(path)).toString());
			// The deleted=0 condition keeps a row deleted at the last moment from being marked
			// successful.
			update(id, done, DownloadManager.COLUMN_DELETED + "=0");
			Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			intent.setPackage(getPackageName());
			intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
			sendBroadcast(intent);
		}

		/**
		 * 记录仍在下载中（没被暂停或删除）。
		 */
		private boolean isRunning() {
			// The row is queried once per buffer, and a missing row counts as not running.
			Cursor c = getContentResolver().query(rowUri(id), null, null, null, null);
			try {
				return c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DELETED)) == 0
						&& c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING;
			} finally {
				c.close();
			}
		}
	}

	/**
	 * 文件名取自 Content-Disposition，否则取地址的最后一段，否则用游戏 id。
	 */
	private static String fileName(HttpURLConnection conn, String url, String gameId) {
		// For example, attachment; filename="game.apk" gives game.apk. Passing the name through
		// getName drops directory parts, so "../x.apk" becomes "x.apk". If that leaves nothing,
		// the code falls back to the URL's last segment when it ends in .apk, and then to the game
		// id plus ".apk".
		String cd = conn.getHeaderField("Content-Disposition");
		if (cd != null) {
			int i = cd.indexOf("filename=");
			if (i >= 0) {
				String name = cd.substring(i + 9).replace("\"", "").trim();
				name = new File(name).getName();
				if (name.length() > 0) {
					return name;
				}
			}
		}
		String last = Uri.parse(url).getLastPathSegment();
		if (last != null && last.endsWith(".apk")) {
			return last;
		}
		return gameId + ".apk";
	}
}
