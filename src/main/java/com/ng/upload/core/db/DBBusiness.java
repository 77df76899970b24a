/*
 * Stores upload records in one SQLite table: getContentValues maps an UploadInfo to column values,
 * insert and update write them, delete removes a row by _id, and getAllData rebuilds UploadInfo
 * objects from every row. Each operation gets a fresh SQLiteHelper from getSQLiteHelper with the
 * same database name, version, create statement and table name, so all of them work on one
 * database file. The _id that SQLite assigns on insert is the key that delete and update later
 * match on.
 */
package com.ng.upload.core.db;

import static com.ng.upload.core.db.DBColumns.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ng.upload.core.UploadInfo;

import java.util.ArrayList;

import org.ql.utils.debug.QLLog;

public final class DBBusiness {
	private final static String tag = DBBusiness.class.getSimpleName();
	private static final String NAME = "video.db";
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_TABEL = "video";
	/**
	 * The _id column is AUTOINCREMENT, so a row never takes its key from the written values; the
	 * progress columns are INTEGER and are read back as long.
	 */
	private static final String SQL_CREATE = "CREATE TABLE " + DATABASE_TABEL
			+ " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DBColumns.STATUS + " INTEGER," + SEND_TYPE + " INTEGER,"
			+ PROGREES + " INTEGER," + SUM_PROGREES + " INTEGER," + TITLE
			+ " TEXT," + UPLOAD_DIRECTOY + " TEXT," + LOCAL_VIDEO_PATH
			+ " TEXT," + UPLOAD_VIDEO_NAME + " TEXT," + THUMB + " TEXT,"
			+ THUMB_NAME + " TEXT," + VIDEO_ID + " INTEGER" + ")";

	/**
	 * 取出存数据对象
	 * 
	 * @param info
	 * @return
	 */
	public static ContentValues getContentValues(UploadInfo info) {
		info.log();
		// Fills every column except _id, so on insert SQLite assigns the row key itself.
		ContentValues values = new ContentValues();
		values.put(DBColumns.STATUS, info.status);
		values.put(SEND_TYPE, info.sendType);
		values.put(PROGREES, info.progress);
		values.put(SUM_PROGREES, info.sumProgree);
		values.put(TITLE, info.getTitle());
		values.put(UPLOAD_DIRECTOY, info.getUploadDirectoyPath());
		values.put(LOCAL_VIDEO_PATH, info.getLocalVideoFilePath());
		values.put(UPLOAD_VIDEO_NAME, info.getVideoFileName());
		values.put(THUMB, info.getLocalImageFilePath());
		values.put(THUMB_NAME, info.getImageFileName());
		values.put(VIDEO_ID, info.getVideoId());
		return values;
	}

	/**
	 * Builds a new helper on every call, passing the create statement and the table name as
	 * parallel one-element arrays.
	 */
	public static SQLiteHelper getSQLiteHelper(Context ctx) {
		return new SQLiteHelper(ctx, NAME, DATABASE_VERSION,
				new String[] { SQL_CREATE },
				new String[] { DATABASE_TABEL });
	}

	/**
	 * 插入一条数据到数据库.
	 * 
	 * @param ctx
	 * @param info
	 * @return 返回数据库的rowId
	 */
	public static long insert(Context ctx, UploadInfo info) {
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		return sqlite.insert(DATABASE_TABEL, getContentValues(info));
	}

	/**
	 * 根据id进行删除操作.
	 * 
	 * @param ctx
	 * @param id
	 * @return
	 */
	public static boolean delete(Context ctx, long id) {
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		// The id is bound to the placeholder as a string rather than concatenated into the SQL
		// text.
		return sqlite.delete(DATABASE_TABEL, _ID + " = ?", "" + id);
	}

	/**
	 * 取出所有数据.
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<UploadInfo> getAllData(Context ctx) {
		ArrayList<UploadInfo> list = new ArrayList<UploadInfo>();
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		SQLiteDatabase db = sqlite.getReadableDatabase();
		// Reads every row with no ordering clause; an empty table yields an empty list.
		Cursor cursor = db.rawQuery("SELECT * FROM " + DATABASE_TABEL, null);
		int count = cursor.getCount();
		QLLog.v(tag, "count=" + count);
		while (cursor.moveToNext()) {
			UploadInfo info = new UploadInfo();
			// Columns are looked up by name, so their order in SQL_CREATE does not matter here;
			// the _id read back is what update and delete match on.
			info.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
			info.status = cursor.getInt(cursor
					.getColumnIndex(DBColumns.STATUS));
			info.sendType = cursor.getInt(cursor.getColumnIndex(SEND_TYPE));
			info.progress = cursor.getLong(cursor.getColumnIndex(PROGREES));
			info.sumProgree = cursor.getLong(cursor
					.getColumnIndex(SUM_PROGREES));
			info.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
			info.setUploadDirectoyPath(cursor.getString(cursor
					.getColumnIndex(UPLOAD_DIRECTOY)));
			info.setLocalVideoFilePath(cursor.getString(cursor
					.getColumnIndex(LOCAL_VIDEO_PATH)));
			info.setVideoFileName(cursor.getString(cursor
					.getColumnIndex(UPLOAD_VIDEO_NAME)));
			info.setLocalImageFilePath(cursor.getString(cursor
					.getColumnIndex(THUMB)));
			info.setImageFileName(cursor.getString(cursor
					.getColumnIndex(THUMB_NAME)));
			info.setVideoId(cursor.getInt(cursor.getColumnIndex(VIDEO_ID)));
			list.add(info);
		}
		// The database and cursor are released only after the loop has read every row.
		sqlite.closeDb(db, cursor);
		return list;
	}

	/**
	 * 更新状态和进度.
	 */
	public static synchronized boolean update(Context ctx, UploadInfo info) {
		// Writes only status, send type and both progress counters; title, paths, file names and
		// video id keep their stored values. The method is synchronized on the class, so
		// concurrent progress updates run one at a time, but insert and delete do not take that
		// lock.
		ContentValues values = new ContentValues();
		values.put(DBColumns.STATUS, info.status);
		values.put(SEND_TYPE, info.sendType);
		values.put(PROGREES, info.progress);
		values.put(SUM_PROGREES, info.sumProgree);
		SQLiteHelper sqlite = getSQLiteHelper(ctx);
		// Matches the row whose _id equals info.getId(), so info must carry the id from insert or
		// from getAllData.
		return sqlite.update(DATABASE_TABEL, values, _ID + " = ?", ""
				+ info.getId());
	}
}
