/*
 * Exercises three SQLite stores under Robolectric: MapSQLiteHelper key/value tables, the database
 * DBHelper builds through its SQLiteHelper, and the upload table behind DBBusiness. Each test
 * writes, reads back, and then removes or closes what it opened. The DBHelper test sets the
 * application context on AndroidFactory before asking the singleton for its helper.
 */
package org.ql.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ng.AndroidFactory;
import com.ng.data.manager.DBHelper;
import com.ng.upload.core.UploadInfo;
import com.ng.upload.core.db.DBBusiness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import smc.ng.util.db.SQLiteHelper;

/** The local stores: key/value tables, the app database DBHelper declares, the upload table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDbTest {

	@Test
	public void keyValueTablesAreSeparateAndRoundTrip() {
		Application app = RuntimeEnvironment.getApplication();
		MapSQLiteHelper def = new MapSQLiteHelper(app);
		// A second helper named "pay_account" must not see keys written through the default one.
		MapSQLiteHelper pay = new MapSQLiteHelper(app, "pay_account");
		// A value with quotes and an apostrophe must store; putting the same key again replaces it
		// rather than failing.
		assertTrue(def.putString("k", "it's \"quoted\""));
		assertTrue(def.putString("k", "v2"));
		def.putLong("lastUseAppTime", 42L);
		assertEquals("v2", def.getString("k"));
		assertEquals("42", def.getString("lastUseAppTime"));
		assertNull(pay.getString("k"));
		assertNull(pay.getString(null));
		assertTrue(def.remove("k"));
		// Removing a key that is already gone reports false.
		assertFalse(def.remove("k"));
		def.clear();
		assertNull(def.getString("lastUseAppTime"));
		def.close();
		pay.close();
	}

	@Test
	public void dbHelperCreatesItsSixTables() {
		AndroidFactory.setApplicationContext(RuntimeEnvironment.getApplication());
		SQLiteHelper helper = DBHelper.getInstance().getSQLiteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Skips android_metadata, which Android adds to databases itself, so only the tables
		// DBHelper declares are listed.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata' ORDER BY name", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext())
			names.add(c.getString(0));
		// Only the cursor is closed here; db is still used for the insert below.
		SQLiteHelper.closeDb(null, c);
		assertEquals("[account, favorite, gamefollow, message, push_message, reserve]", names.toString());
		ContentValues v = new ContentValues();
		v.put("id", 7);
		v.put("userId", 3);
		v.put("msgType", "flow_activation");
		v.put("json_set", "{}");
		db.insert(DBHelper.TABLE_PUSH_MESSAGE, null, v);
		c = db.query(DBHelper.TABLE_PUSH_MESSAGE, new String[] { "msgType" }, "id = ?", new String[] { "7" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("flow_activation", c.getString(0));
		SQLiteHelper.closeDb(db, c);
		helper.close();
		// Once closed, the helper reports it, yet getSQLiteHelper then hands back one that is
		// open.
		assertTrue(helper.isClose());
		assertFalse(DBHelper.getInstance().getSQLiteHelper().isClose());
	}

	@Test
	public void uploadTableRoundTrip() {
		Application app = RuntimeEnvironment.getApplication();
		UploadInfo info = new UploadInfo();
		info.setTitle("t1");
		info.setVideoId(9);
		// The insert returns the new row id; it is set on info so update and delete hit that row.
		long id = DBBusiness.insert(app, info);
		assertTrue(id > 0);
		info.setId(id);
		info.progress = 512;
		assertTrue(DBBusiness.update(app, info));
		List<UploadInfo> all = DBBusiness.getAllData(app);
		assertEquals(1, all.size());
		assertEquals("t1", all.get(0).getTitle());
		assertEquals(512, all.get(0).progress);
		assertTrue(DBBusiness.delete(app, id));
		assertTrue(DBBusiness.getAllData(app).isEmpty());
	}
}
