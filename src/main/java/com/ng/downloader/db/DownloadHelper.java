/*
 * Keeps Downloader tasks in the SQLite table that SQLHelper creates, one row per task keyed by its
 * UUID. A task is written once by insert, then its progress, size, finished flag and headers are
 * rewritten by update. query rebuilds tasks from rows, and the isDownloading and getFinishedTask
 * lookups all go through query by URL or by content type and video id. The database methods lock
 * on the single shared instance.
 */
package com.ng.downloader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ng.AndroidFactory;
import com.ng.downloader.core.Downloader;

import java.util.ArrayList;

import org.ql.utils.debug.QLLog;

public class DownloadHelper {

	private static final String TAG = "DownloadHelper";

	private static DownloadHelper instance = null;
	private SQLHelper helper = null;

	private DownloadHelper() {
		this.helper = SQLHelper.getInstance(AndroidFactory
				.getApplicationContext());
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DownloadHelper getInstance() {
		if (null == instance) {
			instance = new DownloadHelper();
		}
		return instance;
	}

	public synchronized long insert(Downloader task) {
		QLLog.i(TAG, "insert to db:" + task);
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DownloadKey.KEY_UUID, task.getUUID());
		values.put(DownloadKey.KEY_URL, task.getResourceUrl());
		values.put(DownloadKey.KEY_LABEL, task.getLabel());
		values.put(DownloadKey.KEY_CONTENT_TYPE, task.getContentType());
		values.put(DownloadKey.KEY_VIDEO_ID, task.getVideoId());
		values.put(DownloadKey.KEY_FILE_NAME, task.getFileName());
		values.put(DownloadKey.KEY_DIRECTORY, task.getFileDirectory());
		// Stored as text; query reads it back with Boolean.parseBoolean, so only "true" (any case)
		// counts as finished.
		values.put(DownloadKey.KEY_ISFINISHED, "false");
		values.put(DownloadKey.KEY_SIZE, task.getSize());
		// An empty type is left out, so that column stays NULL and query passes the NULL on
		// through setType.
		if (!TextUtils.isEmpty(task.getType())) {
			values.put(DownloadKey.KEY_TYPE, task.getType());
		}
		// Connection properties are kept as one JSON string; a null or empty map becomes "{}".
		String header = HeaderTool.buildRequestProperty(task
				.getConnProperties());
		values.put(DownloadKey.KEY_HEADER_DATA, header);
		// Current length is not written here, so the row holds no progress until update runs;
		// returns the new row id, or -1 on failure.
		return db.insert(SQLHelper.TABLE_DOWNLOAD_TASK, null, values);
	}

	public synchronized void update(Downloader task) {
		QLLog.i(TAG, "update db:" + task.toString());
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the finished flag, size, current length and headers change; URL, label, names and
		// ids keep their inserted values.
		values.put(DownloadKey.KEY_ISFINISHED, "" + task.isFinished());
		values.put(DownloadKey.KEY_SIZE, task.getSize());
		values.put(DownloadKey.KEY_CUR_LENGTH, task.getCurLength());
		String header = HeaderTool.buildRequestProperty(task
				.getConnProperties());
		values.put(DownloadKey.KEY_HEADER_DATA, header);

		// Matches every row with the task's UUID; zero affected rows is only logged, not treated
		// as an error.
		int rows = db.update(SQLHelper.TABLE_DOWNLOAD_TASK, values,
				DownloadKey.KEY_UUID + " = ? ", new String[] { "" + task.getUUID() });
		QLLog.i(TAG, rows + "rows affected");
	}

	public synchronized void delete(Downloader task) {
		QLLog.i(TAG, "deleteDownloadTask from db ");
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String whereClause = DownloadKey.KEY_UUID + "=?";
		String[] whereArgs = { task.getUUID() };
		int rows = db.delete(SQLHelper.TABLE_DOWNLOAD_TASK, whereClause,
				whereArgs);
		QLLog.i(TAG, rows + "rows deleted");
	}

	public synchronized ArrayList<Downloader> query(String selections, String[] selectionArgs) {
		QLLog.i(TAG, "queryAllDownloadTask from db");
		SQLiteDatabase db = this.helper.getReadableDatabase();

		// Null selections return every row; each value below is looked up by column name, so
		// column order does not matter.
		Cursor cr = db.query(SQLHelper.TABLE_DOWNLOAD_TASK, null, selections,
				selectionArgs, null, null, null);
		ArrayList<Downloader> taskes = new ArrayList<Downloader>();
		while (cr.moveToNext()) {
			String uuid = cr.getString(cr.getColumnIndex(DownloadKey.KEY_UUID));
			String url = cr.getString(cr.getColumnIndex(DownloadKey.KEY_URL));
			String directory = cr.getString(cr
					.getColumnIndex(DownloadKey.KEY_DIRECTORY));
			String label = cr
					.getString(cr.getColumnIndex(DownloadKey.KEY_LABEL));
			int contentType = cr.getInt(cr
					.getColumnIndex(DownloadKey.KEY_CONTENT_TYPE));
			int videoId = cr.getInt(cr.getColumnIndex(DownloadKey.KEY_VIDEO_ID));
			String fileName = cr.getString(cr
					.getColumnIndex(DownloadKey.KEY_FILE_NAME));
			boolean isfinished = Boolean.parseBoolean(cr.getString(cr
					.getColumnIndex(DownloadKey.KEY_ISFINISHED)));
			int size = cr.getInt(cr.getColumnIndex(DownloadKey.KEY_SIZE));
			String type = cr.getString(cr.getColumnIndex(DownloadKey.KEY_TYPE));
			Downloader task = new Downloader(url, uuid, label, directory,
					fileName);
			task.setContentType(contentType);
			task.setVideoId(videoId);
			task.setSize(size);
			task.setFinished(isfinished);
			task.setType(type);
			int curlength = cr.getInt(cr
					.getColumnIndex(DownloadKey.KEY_CUR_LENGTH));
			String partStr = cr.getString(cr
					.getColumnIndex(DownloadKey.KEY_HEADER_DATA));
			// Pre and current length both start at the saved progress, so a rebuilt task continues
			// from the value update last stored.
			task.setPreLength(curlength);
			task.setCurLength(curlength);
			HeaderTool.parseRequestProperty(task, partStr);
			// Every task read back starts paused, whatever state it was in when saved.
			task.setState(Downloader.STATE_PAUSED);
			QLLog.i(TAG, "get task from db:" + task);
			taskes.add(task);
		}
		cr.close();
		db.close();
		return taskes;
	}

	/**
	 * A null or empty URL returns false without a query; a match counts whether or not the task
	 * has finished.
	 */
	public boolean isDownloading(String url) {
		if (!TextUtils.isEmpty(url)) {
			ArrayList<Downloader> taskes = query(DownloadKey.KEY_URL + "=?",
					new String[] { url });
			return (null != taskes && !taskes.isEmpty());
		}
		return false;
	}

	public boolean isDownloading(int contentType, int videoId) {
		// The ints are bound as strings, e.g. contentType 2 and videoId 15 give the arguments
		// {"2", "15"}.
		ArrayList<Downloader> taskes = query(DownloadKey.KEY_CONTENT_TYPE
				+ "=? and " + DownloadKey.KEY_VIDEO_ID + "=?", new String[] {
				contentType + "", videoId + "" });
		return (null != taskes && !taskes.isEmpty());
	}

	public Downloader getFinishedTask(String url) {
		if (!TextUtils.isEmpty(url)) {
			ArrayList<Downloader> taskes = query(DownloadKey.KEY_URL + "=?",
					new String[] { url });
			if (null != taskes && !taskes.isEmpty()) {
				// Only the first matching row decides the result: if it is unfinished, null is
				// returned.
				Downloader task = taskes.get(0);
				if (task.isFinished()) {
					return task;
				}
			}
		}
		return null;
	}

	public Downloader getFinishedTask(int contentType, int videoId) {
		ArrayList<Downloader> taskes = query(DownloadKey.KEY_CONTENT_TYPE
				+ "=? and " + DownloadKey.KEY_VIDEO_ID + "=?", new String[] {
				contentType + "", videoId + "" });
		if (null != taskes && !taskes.isEmpty()) {
			Downloader task = taskes.get(0);
			if (task.isFinished()) {
				return task;
			}
		}
		return null;
	}
}
