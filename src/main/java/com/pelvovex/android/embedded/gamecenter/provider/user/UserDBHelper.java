/*
 * Opens a SQLite database with one user table of id, username and password text columns. Raising
 * the version past 1 drops the table and recreates it empty, so stored rows do not survive a
 * version change.
 */
package com.pelvovex.android.embedded.gamecenter.provider.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 宿主交给游戏中心的用户信息库，表 user(_id, username, password)。
 */
public class UserDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "gamecenter_user.db";
	private static final int DATABASE_VERSION = 1;

	public UserDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY, username TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS user");
		onCreate(db);
	}
}
