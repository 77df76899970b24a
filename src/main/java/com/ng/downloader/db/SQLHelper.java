/*
 * Opens downloadtask.db, creates its single download-task table, and shares one instance across
 * callers through getInstance. Column names come from DownloadKey; size, ids and progress are
 * integer columns, while the finished flag and header JSON are text.
 */
package com.ng.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class SQLHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "downloadtask.db";
    /**
     * Raising this makes onUpgrade drop the table and recreate it, discarding every stored task.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_DOWNLOAD_TASK = "downloadtask";

    private static SQLHelper helper = null;

    private SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String downloadtasktable = "create table "
                + TABLE_DOWNLOAD_TASK
                + " ("
                + BaseColumns._ID
                + " integer primary key, "
                + DownloadKey.KEY_UUID
                + " TEXT, "
                + DownloadKey.KEY_URL
                + " TEXT, "
                + DownloadKey.KEY_DIRECTORY
                + " TEXT, "
                + DownloadKey.KEY_LABEL
                + " TEXT, "
                + DownloadKey.KEY_CONTENT_TYPE
                + " integer, "
                + DownloadKey.KEY_VIDEO_ID
                + " integer, "
                + DownloadKey.KEY_FILE_NAME
                + " TEXT, "
                + DownloadKey.KEY_ISFINISHED
                + " TEXT, "
                + DownloadKey.KEY_SIZE
                + " integer, "
                + DownloadKey.KEY_CUR_LENGTH
                + " integer, "
                + DownloadKey.KEY_TYPE
                + " TEXT, "
                + DownloadKey.KEY_HEADER_DATA
                + " TEXT "
                + ")";
        // Runs only when the database file is first created; SQLite assigns the integer primary
        // key _ID, since DownloadHelper never supplies it.
        db.execSQL(downloadtasktable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_DOWNLOAD_TASK);
        onCreate(db);
    }

    public synchronized static SQLHelper getInstance(Context ctx) {
        if (null == helper) {
            // The application context is kept instead of the caller's, so the long-lived singleton
            // does not hold an Activity.
            helper = new SQLHelper(ctx.getApplicationContext());
        }
        return helper;
    }
}
