package com.pelvovex.android.framework.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类基类。
 */
public abstract class JPDBHelper extends SQLiteOpenHelper {

	public JPDBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
