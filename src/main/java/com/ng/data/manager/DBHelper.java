/*
 * Supplies the app's SQLite database name, version and table layouts to SQLiteHelper, and hands
 * out one shared DBHelper whose helper other managers use for reads and writes. getInstance builds
 * a new instance when none exists or its helper reports closed. SQLiteHelper receives this object
 * as its SQLInstance and reads the name, version and table list back through the three interface
 * methods. Each of the six tables ends with a json_set text column.
 */
package com.ng.data.manager;

import android.content.Context;

import com.ng.AndroidFactory;

import java.util.ArrayList;
import java.util.List;

import smc.ng.util.db.SQLEntity;
import smc.ng.util.db.SQLInstance;
import smc.ng.util.db.SQLiteHelper;

/**
 * 本地数据库管理类
 */
public class DBHelper implements SQLInstance {

	/**
	 * Table names are used both to build the schema below and by managers as the table argument of
	 * queries, so renaming one here changes both sides together.
	 */
	public static final String TABLE_ACCOUNT = "account";
	public static final String TABLE_FAVORITE = "favorite";
	public static final String TABLE_MESSAGE = "message";
	public static final String TABLE_PUSH_MESSAGE = "push_message";
	public static final String TABLE_RESERVE = "reserve";
	public static final String TABLE_GAMEFOLLOW = "gamefollow";

	/**
	 * Returned through getDatabaseName and getDatabaseVersion.
	 */
	private final String name = "tiyuhui.db";
	private final int version = 3;

	private SQLiteHelper helper = null;

	private DBHelper(Context ctx) {
		// The application context is passed so the long-lived helper does not keep an Activity
		// alive.
		helper = new SQLiteHelper(ctx.getApplicationContext(), this);
	}

	private static DBHelper instance = null;

	/**
	 * 获取单一对象数据库对象
	 */
	public synchronized static DBHelper getInstance() {
		// A new DBHelper, and with it a new SQLiteHelper, is created when there is no instance, no
		// helper, or the helper's isClose() returns true.
		if (null == instance || null == instance.helper || instance.helper.isClose())
			instance = new DBHelper(AndroidFactory.getApplicationContext());
		return instance;
	}

	/**
	 * FavoriteManager stores the returned helper in its own field, so it keeps using that helper
	 * until it builds a new FavoriteManager.
	 */
	public synchronized SQLiteHelper getSQLiteHelper() {
		return helper;
	}

	@Override
	public String getDatabaseName() {
		return name;
	}

	@Override
	public int getDatabaseVersion() {
		return version;
	}

	@Override
	public List<SQLEntity> getSQLEntity() {
		// Tables are added in a fixed order: account, favorite, message, push_message, reserve,
		// gamefollow.
		List<SQLEntity> listSet = new ArrayList<SQLEntity>();

		// Each entity is given its table name first, then one addField call per column with its
		// SQLite type, and is then added to the list.
		SQLEntity account = new SQLEntity();
		account.setTable(TABLE_ACCOUNT);
		account.addField("userId", "integer");
		account.addField("portalId", "integer");
		account.addField("account", "text");
		account.addField("accountType", "text");
		account.addField("password", "text");
		account.addField("clientToken", "text");
		account.addField("loginStatus", "integer");
		account.addField("json_set", "text");
		listSet.add(account);

		SQLEntity favorite = new SQLEntity();
		favorite.setTable(TABLE_FAVORITE);
		favorite.addField("id", "integer");
		favorite.addField("status", "integer");
		favorite.addField("userId", "integer");
		favorite.addField("portalId", "integer");
		favorite.addField("contentId", "integer");
		favorite.addField("contentType", "integer");
		favorite.addField("json_set", "text");
		listSet.add(favorite);

		SQLEntity message = new SQLEntity();
		message.setTable(TABLE_MESSAGE);
		message.addField("id", "integer");
		message.addField("userId", "integer");
		message.addField("portalId", "integer");
		message.addField("clean", "integer");
		message.addField("json_set", "text");
		listSet.add(message);

		SQLEntity pushmessage = new SQLEntity();
		pushmessage.setTable(TABLE_PUSH_MESSAGE);
		pushmessage.addField("userId", "integer");
		pushmessage.addField("id", "integer");
		pushmessage.addField("hide", "integer");
		pushmessage.addField("title", "text");
		pushmessage.addField("content", "text");
		pushmessage.addField("msgType", "text");
		pushmessage.addField("msgParam", "text");
		pushmessage.addField("showMode", "integer");
		pushmessage.addField("saveFlag", "integer");
		pushmessage.addField("json_set", "text");
		listSet.add(pushmessage);

		SQLEntity reserve = new SQLEntity();
		reserve.setTable(TABLE_RESERVE);
		reserve.addField("id", "integer");
		reserve.addField("userId", "integer");
		reserve.addField("portalId", "integer");
		reserve.addField("reserveContent", "text");
		reserve.addField("reserveTime", "text");
		reserve.addField("channelId", "integer");
		reserve.addField("json_set", "text");
		listSet.add(reserve);
		
		SQLEntity gameFollow = new SQLEntity();
		gameFollow.setTable(TABLE_GAMEFOLLOW);
		gameFollow.addField("gameId", "integer");
		gameFollow.addField("userId", "integer");
		gameFollow.addField("status", "integer");
		gameFollow.addField("gameName", "text");
		gameFollow.addField("shortDesc", "text");
		gameFollow.addField("json_set", "text");
		listSet.add(gameFollow);

		return listSet;
	}
}
