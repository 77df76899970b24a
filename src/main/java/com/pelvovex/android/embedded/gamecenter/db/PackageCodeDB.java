/*
 * Keeps a single SQLite table of package codes keyed by packagecodeid and offers existence checks,
 * insert, update, delete and select on it. One shared instance is made by getInstance, which opens
 * a writable database through the inner helper straight away. Each data method calls
 * checkAndOpenDB first, so it keeps working after close(). insert removes any row with the same id
 * before adding the new one, so it behaves as a replace.
 */
package com.pelvovex.android.embedded.gamecenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelvovex.android.embedded.gamecenter.entity.PackageCodeInfo;
import com.pelvovex.android.framework.util.db.JPDBHelper;

public class PackageCodeDB {
	
	public static final String TAG = "PackageCodeDB : ";

	// --------------------------------------TABLE
	// COLUMNS------------------------------------//
	public static final String TABLE_NAME = "packagecodes";

	public static final String PACKAGECODEID = "packagecodeid";
	public static final String PACKAGECODE = "packagecode";

	// --------------------------------------DATABASE
	// INFORMATION------------------------------------//
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "packagecode.db";

	// --------------------------------------CREATE TABLE
	// SENTENCE------------------------------------//

	private static final String CREATE_PACKAGECODE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ( "

			+ PACKAGECODEID
			+ " INTEGER "
			+ " PRIMARY KEY,"
			+ PACKAGECODE
			+ " TEXT);";

	// --------------------------------------OTHERS------------------------------------//

	private SQLiteDatabase mDatabase;

	private DatabaseHelper mDbHelper;
	private static PackageCodeDB mDBInstance = null;
	/**
	 * Static and set by the private constructor, so open() builds the helper from the context
	 * passed to the first getInstance call.
	 */
	private static Context mContenxt;

	private class DatabaseHelper extends JPDBHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates the package code table.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_PACKAGECODE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Synchronized so concurrent first calls build and open only one instance. Later calls ignore
	 * their context argument.
	 */
	public synchronized static PackageCodeDB getInstance(Context context) {
		if (mDBInstance == null) {
			mDBInstance = new PackageCodeDB(context);
			mDBInstance.open();
		}
		return mDBInstance;
	}

	private PackageCodeDB(Context context) {
		mContenxt = context;
	}

	private PackageCodeDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mContenxt);
		mDatabase = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper does not clear the instance; the next data call reopens it through
	 * checkAndOpenDB.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Must run before every query or write, because mDatabase may have been closed by close().
	 */
	private void checkAndOpenDB() {
		if (!mDatabase.isOpen()) {
			mDatabase = mDbHelper.getWritableDatabase();
		}
	}

	/**
	 * Returns true when at least one row has this id and false otherwise. Both branches close the
	 * cursor.
	 */
	public boolean isAlreadyFetch(String packagecodeid) {
		checkAndOpenDB();
		Cursor cursor = null;
		cursor = mDatabase.query(TABLE_NAME, null, PACKAGECODEID + "=?",
				new String[] { String.valueOf(packagecodeid) }, null, null, null);

		if (cursor != null) {
			int num = 0;
			if (cursor != null) {
				num = cursor.getCount();
			}
			if (num > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * @description 插入packagecodeinfo
	 * @param packageCodeInfo
	 */
	public void insert(PackageCodeInfo packageCodeInfo) {
		checkAndOpenDB();
		// Deleting first means a second insert with the same id replaces the row rather than
		// hitting the primary-key constraint.
		delete(packageCodeInfo.getPackageid());
		mDatabase.insert(TABLE_NAME, null, modelToCV(packageCodeInfo));

	}

	/**
	 * @description 更新packagecodeinfo
	 * @param packageCodeInfo
	 */
	public void update(PackageCodeInfo packageCodeInfo) {
		checkAndOpenDB();
		String where = PACKAGECODEID + "=?";
		// If no row has this id, nothing is changed and no row is created.
		mDatabase.update(TABLE_NAME, modelToCV(packageCodeInfo), where,
				new String[] { String.valueOf(packageCodeInfo.getPackageid()) });
	}

	/**
	 * @description 删除packagecodeinfo
	 * @param packagecodeid
	 */
	public void delete(String packagecodeid) {
		checkAndOpenDB();
		String where = PACKAGECODEID + "=?";
		mDatabase.delete(TABLE_NAME, where, new String[] { String.valueOf(packagecodeid) });
	}

	/**
	 * @description 查询packagecodeinfo
	 * @return packagecodeinfo
	 */
	public PackageCodeInfo select(String packagecodeid) {
		PackageCodeInfo resModel = null;
		checkAndOpenDB();
		Cursor cursor = null;
		cursor = mDatabase.query(TABLE_NAME, null, PACKAGECODEID + "=?",
				new String[] { String.valueOf(packagecodeid) }, null, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The loop keeps the last row read. Since packagecodeid is the primary key there
				// is at most one, so the result is that row or null when none matches.
				while (cursor.isAfterLast() == false) {
					resModel = GetModelFromCursor(cursor);
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		return resModel;
	}



	private PackageCodeInfo GetModelFromCursor(Cursor cursor) {

		PackageCodeInfo model = new PackageCodeInfo();
		// Throws IllegalArgumentException if the cursor lacks the column; the query selects all
		// columns, so both are present.
		int dbPackageId = cursor.getColumnIndexOrThrow(PACKAGECODEID);
		int dbPackageCode = cursor.getColumnIndexOrThrow(PACKAGECODE);

		model.setPackageid(cursor.getString(dbPackageId));
		model.setCode(cursor.getString(dbPackageCode));
		return model;
	}

	private ContentValues modelToCV(PackageCodeInfo packageCodeInfo) {
		// A null model yields null content values rather than an empty set.
		if (packageCodeInfo == null) {
			return null;
		}
		ContentValues content = new ContentValues();
		content.put(PACKAGECODEID, packageCodeInfo.getPackageid());
		content.put(PACKAGECODE, packageCodeInfo.getCode());
		return content;
	}

}
