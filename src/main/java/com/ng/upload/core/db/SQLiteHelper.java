/*
 * Wraps SQLiteOpenHelper around a fixed schema. onCreate runs each statement in createSql in
 * order, and onUpgrade drops every table named in tables before running them again, so listed
 * tables lose their rows on a version change. Each write helper opens a writable database and
 * closes it in finally, even when the call throws.
 */
package com.ng.upload.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 由建表语句建库; 版本升级时删除给出的表后重建. insert/delete/update各自打开并关闭数据库.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Statements run in array order, so a table's statement must come before any statement that
	 * depends on it.
	 */
	private final String[] createSql;
	private final String[] tables;

	public SQLiteHelper(Context context, String name, int version, String[] createSql, String[] tables) {
		super(context, name, null, version);
		this.createSql = createSql;
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : createSql)
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String t : tables)
			db.execSQL("DROP TABLE IF EXISTS " + t);
		onCreate(db);
	}

	/** @return 新行的rowId, 失败为-1 */
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.insert(table, null, values);
		} finally {
			db.close();
		}
	}

	/** @return 是否删除了至少一行 */
	public boolean delete(String table, String where, String... args) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.delete(table, where, args) > 0;
		} finally {
			db.close();
		}
	}

	/** @return 是否更新了至少一行 */
	public boolean update(String table, ContentValues values, String where, String... args) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.update(table, values, where, args) > 0;
		} finally {
			db.close();
		}
	}

	/** 关闭游标(可为null)和数据库. */
	public static void closeDb(SQLiteDatabase db, Cursor cursor) {
		// Checks isClosed and isOpen first, so it can be called on objects that were already
		// closed.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		if (db != null && db.isOpen())
			db.close();
	}
}
