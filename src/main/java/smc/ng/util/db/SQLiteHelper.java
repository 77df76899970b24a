/*
 * Opens a SQLite database whose name, version and tables all come from a SQLInstance. On first
 * creation it runs each entity's create statement. On any version change it drops every listed
 * table and creates them again, so rows stored before are lost. close marks the helper closed, and
 * isClose reports that flag.
 */
package smc.ng.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 按SQLInstance建库: 库名, 版本和各表(SQLEntity)都由它给出. 版本升级时删除各表后重建.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	private final SQLInstance instance;
	/**
	 * volatile so that a thread calling isClose sees the value close set on another thread.
	 */
	private volatile boolean closed;

	public SQLiteHelper(Context context, SQLInstance instance) {
		super(context, instance.getDatabaseName(), null, instance.getDatabaseVersion());
		this.instance = instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (SQLEntity e : instance.getSQLEntity())
			db.execSQL(e.getCreateSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only tables that the instance lists now are dropped, each skipped if absent, before
		// onCreate rebuilds them.
		for (SQLEntity e : instance.getSQLEntity())
			db.execSQL("DROP TABLE IF EXISTS " + e.getTable());
		onCreate(db);
	}

	@Override
	public synchronized void close() {
		closed = true;
		super.close();
	}

	/** close()之后为true. */
	public boolean isClose() {
		return closed;
	}

	/** 关闭游标(可为null)和数据库. */
	public static void closeDb(SQLiteDatabase db, Cursor cursor) {
		// Either argument may be null, and objects already closed are left alone; the cursor is
		// closed before the database.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		if (db != null && db.isOpen())
			db.close();
	}
}
