/*
 * Stores string values by string key in one SQLite database file, with one table per table name
 * and the key column as primary key. The constructor opens the database and creates its table, so
 * each instance can work on its table right away. Numbers are stored as decimal text.
 */
package org.ql.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存在SQLite中的键值表(key -> 文本). 每个表名一张表, 第一次使用时建表. 用完调用close().
 */
public class MapSQLiteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ql_map.db";
	public static final String DEFAULT_TABLE = "default";
	private final String table;

	public MapSQLiteHelper(Context context) {
		this(context, DEFAULT_TABLE);
	}

	public MapSQLiteHelper(Context context, String table) {
		super(context, DB_NAME, null, 1);
		// Double quotes make any name a valid identifier: embedded quotes are doubled, so my"t
		// becomes "my""t".
		this.table = "\"" + table.replace("\"", "\"\"") + "\"";
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + this.table
				+ " (map_key TEXT PRIMARY KEY, map_value TEXT)");
	}

	/**
	 * Left empty because each instance creates its own table in the constructor rather than when
	 * the database file is made.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存(覆盖)一个值. */
	public boolean putString(String key, String value) {
		if (key == null)
			return false;
		ContentValues cv = new ContentValues();
		cv.put("map_key", key);
		// A null value is stored as SQL NULL and reads back as null, the same result as a missing
		// key.
		cv.put("map_value", value);
		// CONFLICT_REPLACE overwrites an existing row for the key; -1 means the insert failed.
		return getWritableDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public boolean putInt(String key, int value) {
		return putString(key, String.valueOf(value));
	}

	public boolean putLong(String key, long value) {
		return putString(key, String.valueOf(value));
	}

	/** 没有该键时为null. */
	public String getString(String key) {
		if (key == null)
			return null;
		Cursor c = getReadableDatabase().query(table, new String[] { "map_value" }, "map_key = ?",
				new String[] { key }, null, null, null);
		try {
			// Only the first matching row is read; the primary key allows at most one.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** @return 是否删除了该键 */
	public boolean remove(String key) {
		if (key == null)
			return false;
		return getWritableDatabase().delete(table, "map_key = ?", new String[] { key }) > 0;
	}

	public void clear() {
		getWritableDatabase().delete(table, null, null);
	}
}
