/*
 * Exposes one SQLite table named user through a content provider whose authority is the SDK
 * authority plus ".user". Each operation builds its own UriMatcher mapping "user" to code 1 (the
 * whole table) and "user/#" to code 2 (one row), then acts on the single database opened in
 * onCreate. On creation it seeds a row with _id 1 and empty username and password if that row is
 * absent. Inserts notify observers with the new row's URI, and queries register their cursors for
 * change notices.
 */
package com.pelvovex.android.embedded.gamecenter.provider.user;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;

public class UserProvider extends ContentProvider {

	UserDBHelper userDBHelper = null;
	/**
	 * Opened once in onCreate and reused by every query, insert and update; null before onCreate
	 * runs.
	 */
	SQLiteDatabase db = null;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// 删除 先不实现
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The matcher is rebuilt on every call from the current SDK authority, so all four
		// operations must keep the same two patterns and codes.
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user", 1);
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user/#", 2);
		switch (mMatcher.match(uri)) {
		case 1:
			// For example, with an authority of a.b, a table URI gives
			// vnd.android.cursor.dir/vnd.a.b.user and a row URI gives the item form.
			contentType = "vnd.android.cursor.dir/vnd."+GameCenterSdk.getInstance().getAUTHORITY()+".user";
			break;
		case 2:
			contentType = "vnd.android.cursor.item/vnd."+GameCenterSdk.getInstance().getAUTHORITY()+".user";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri rowUri = null;
		long rowId;
		UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user", 1);
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user/#", 2);
		switch (mMatcher.match(uri)) {
		// Only the table URI is accepted; inserting against a row URI such as user/5 falls to the
		// default branch and throws.
		case 1:
			rowId = db.insert("user", null, values);
			// SQLiteDatabase.insert returns -1 when the row cannot be written, which reaches the
			// else branch as an SQLException.
			if (rowId > 0) {
				rowUri = ContentUris.withAppendedId(Uri
						.parse("content://" + GameCenterSdk.getInstance().getAUTHORITY() + ".user/user"), rowId);
				getContext().getContentResolver().notifyChange(rowUri, null);
			}else {
				throw new SQLException("Failed to insert row into " + uri);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return rowUri;
	}

	@Override
	public boolean onCreate() {
		userDBHelper = new UserDBHelper(getContext());
		db = userDBHelper.getReadableDatabase();
		// Goes through this provider's own query and insert, so the SDK authority must already be
		// available when the provider is created.
		Cursor c = this.query(
				Uri.parse("content://"+GameCenterSdk.getInstance().getAUTHORITY()+".user/user"),
				null, "_id=1", null, null);
		System.out.println(c.getCount());		
		// After onCreate a row with _id 1 exists, or insert has thrown; an existing row is left
		// untouched.
		if(c.getCount() == 0){
			ContentValues cv = new ContentValues();
			cv.put("_id", "1");
			cv.put("username", "");
			cv.put("password", "");
			this.insert(
					Uri.parse("content://"+GameCenterSdk.getInstance().getAUTHORITY()+".user/user"),
					cv);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user", 1);
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user/#", 2);
		switch (mMatcher.match(uri)) {
		case 1:
			cursor = db.query("user", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case 2:
			// The id comes from the last path segment, so user/7 selects _id=7, and the caller's
			// selection is replaced rather than combined.
			cursor = db.query("user", projection, "_id=" + uri.getLastPathSegment(),
					selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Lets observers of this URI be told to requery when notifyChange is called for it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues cv, String selection,
			String[] selectionArgs) {
		int rows;
		UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user", 1);
		mMatcher.addURI(GameCenterSdk.getInstance().getAUTHORITY() + ".user", "user/#", 2);
		switch (mMatcher.match(uri)) {
		case 1:
		// Both URI shapes update with the caller's selection only; the id in a user/# path is not
		// added to the where clause.
		case 2:
			rows = db.update("user", cv, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return rows;
	}

}
