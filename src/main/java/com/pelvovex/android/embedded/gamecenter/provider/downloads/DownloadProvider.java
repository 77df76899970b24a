/*
 * Stores download rows in one SQLite table and serves it at the table address or at a single row
 * address. A query registers its address for change notification. Insert, and any update or delete
 * that changes rows, notify observers, which is how DownloadService's observer learns of changes.
 * Inserts, and updates that set status to PENDING or deleted to 1, also start DownloadService, so
 * enqueue, resume and delete each wake it.
 */
package com.pelvovex.android.embedded.gamecenter.provider.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;

import java.util.List;

/**
 * 游戏下载记录（表 apk_downloads）。地址为 content://&lt;AUTHORITY&gt;.downloads/apk_downloads[/id]；
 * 每次改动都通知该地址的观察者，新下载、继续或删除时启动 DownloadService。
 */
public class DownloadProvider extends ContentProvider {

	static final String TABLE = "apk_downloads";
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The database is at version 1. Raising the version runs onUpgrade, which drops the table,
		// so every download row is lost.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "gamecenter_downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// total_size defaults to -1 for an unknown size, while bytes_so_far and deleted
				// default to 0. AUTOINCREMENT stops ids of deleted rows from being reused, which
				// matters because the service tracks threads and sends broadcasts by id.
				db.execSQL("CREATE TABLE " + TABLE + " (" + DownloadManager.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ DownloadManager.COLUMN_GAME_ID + " TEXT, " + DownloadManager.COLUMN_URI + " TEXT, "
						+ DownloadManager.COLUMN_TITLE + " TEXT, " + DownloadManager.COLUMN_DESCRIPTION + " TEXT, "
						+ DownloadManager.COLUMN_DESTINATION + " TEXT, " + DownloadManager.COLUMN_DATA + " TEXT, "
						+ DownloadManager.COLUMN_LOCAL_URI + " TEXT, " + DownloadManager.COLUMN_STATUS + " INTEGER, "
						+ DownloadManager.COLUMN_TOTAL_SIZE_BYTES + " INTEGER DEFAULT -1, "
						+ DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR + " INTEGER DEFAULT 0, "
						+ DownloadManager.COLUMN_DELETED + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
				onCreate(db);
			}
		};
		return true;
	}

	/**
	 * 路径为 apk_downloads 或 apk_downloads/id；返回 id 条件（无则为 null）。
	 */
	private static String idOf(Uri uri) {
		// For example, /apk_downloads gives null, /apk_downloads/7 gives "7", and /other or
		// /apk_downloads/7/x throw IllegalArgumentException.
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !TABLE.equals(segments.get(0)) || segments.size() > 2) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return segments.size() == 2 ? segments.get(1) : null;
	}

	private static String where(String id, String selection) {
		if (id == null) {
			return selection;
		}
		// The id is parsed as a long before being put into the SQL, so a non-numeric id throws
		// NumberFormatException. For example, id "7" with selection "status=?" gives "_id=7 AND
		// (status=?)". The parentheses keep an OR inside the caller's selection from loosening the
		// id condition.
		String byId = DownloadManager.COLUMN_ID + "=" + Long.parseLong(id);
		return selection == null || selection.length() == 0 ? byId : byId + " AND (" + selection + ")";
	}

	private static Uri tableUri(Uri uri) {
		// The row address is rebuilt from the table path, so the returned address carries exactly
		// one id.
		return Uri.parse("content://" + uri.getAuthority() + "/" + TABLE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = idOf(uri);
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, where(id, selection), selectionArgs, null, null,
				sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return idOf(uri) == null ? "vnd.android.cursor.dir/apk_download" : "vnd.android.cursor.item/apk_download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (idOf(uri) != null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLite returns -1 when the insert fails. In that case null is returned, and neither the
		// service start nor the notification happens.
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		if (rowId == -1) {
			return null;
		}
		startDownloadService();
		Uri rowUri = ContentUris.withAppendedId(tableUri(uri), rowId);
		// DownloadService registers on the table address with descendants included, so this
		// row-level notification reaches it.
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Progress writes carry only bytes_so_far, so they do not restart the service. They still
		// notify observers, so each buffer the service writes triggers another scan in its
		// observer.
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(idOf(uri), selection), selectionArgs);
		if (count > 0) {
			Integer status = values.getAsInteger(DownloadManager.COLUMN_STATUS);
			Integer deleted = values.getAsInteger(DownloadManager.COLUMN_DELETED);
			if ((status != null && status == DownloadManager.STATUS_PENDING) || (deleted != null && deleted == 1)) {
				startDownloadService();
			}
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete never starts the service. DownloadService calls it itself to drop a row after
		// removing the row's file.
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(idOf(uri), selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private void startDownloadService() {
		Context context = getContext();
		// Starting a service that is already running only delivers another onStartCommand, which
		// triggers a fresh scan.
		context.startService(new Intent(context, DownloadService.class));
	}
}
