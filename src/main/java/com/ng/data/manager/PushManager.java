/*
 * Stores push messages in the push_message table of the shared database and reads them back. Each
 * row keeps a few message fields in their own columns, plus the whole message as Gson JSON in
 * json_set. query rebuilds messages from that JSON alone. Messages are not deleted here: clean
 * only sets hide to 1, and query filters those rows out, along with rows whose saveFlag is not 1.
 */
package com.ng.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import smc.ng.util.db.SQLiteHelper;

public class PushManager {

    private static PushManager instance = null;

    private final String tag = PushManager.class.getSimpleName();

    private SQLiteHelper helper = null;

    private PushManager() {
        helper = DBHelper.getInstance().getSQLiteHelper();
    }

    /**
     * 初始化
     */
    public static synchronized PushManager getInstance() {
        // A missing or closed helper causes the singleton to be rebuilt, so the next call rebinds
        // it to DBHelper's current helper.
        if (instance == null || instance.helper == null || instance.helper.isClose()) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized List<MessageInfo> query(int userId) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cr = db.rawQuery("SELECT * FROM push_message WHERE saveFlag=1 and hide=0", null);
        while (cr.moveToNext()) {
            String jsonSet = cr.getString(cr.getColumnIndex("json_set"));
            // Gson returns null for empty input, so a blank json_set yields no message and is
            // skipped below.
            if (TextUtils.isEmpty(jsonSet)) {
                jsonSet = "";
            }
            Gson gson = Public.getGson();
            MessageInfo msg = gson.fromJson(jsonSet, MessageInfo.class);
            if (msg != null) {
                list.add(msg);
            }
        }
        cr.close();
        return list;
    }

    /**
     * 是否已存在记录
     *
     * @return true为存在 false为不存在
     */
    public synchronized boolean isExist(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM push_message WHERE id='" + id + "'", null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * 插入
     */
    public synchronized boolean insert(MessageInfo msg) {
        // Duplicate ids are rejected before inserting, and the method then returns false, the same
        // as a failed insert.
        if (msg != null && !isExist(msg.getId())) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", msg.getId());
            cv.put("hide", 0);
            cv.put("title", msg.getTitle());
            cv.put("content", msg.getContent());
            cv.put("msgType", msg.getMsgType());
            cv.put("msgParam", msg.getMsgParam());
            cv.put("showMode", msg.getShowMode());
            cv.put("saveFlag", msg.getSaveFlag());
            cv.put("json_set", Public.getGson().toJson(msg));
            long id = db.insert("push_message", null, cv);
            SQLiteHelper.closeDb(db, null);
            // db.insert returns the new row id, or -1 on failure.
            return (id > 0);
        }
        return false;
    }

    public synchronized boolean clean(int id) {
        ContentValues cv = new ContentValues();
        cv.put("hide", 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        // True only if a row with that id exists. Hiding a row that is already hidden still counts
        // as updated.
        boolean isClean = db.update("push_message", cv, "id=?", new String[]{"" + id}) > 0;
        SQLiteHelper.closeDb(db, null);
        return isClean;
    }

}
