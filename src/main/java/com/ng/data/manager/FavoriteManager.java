/*
 * Keeps the local favorite table in step with the server's favorite save, delete and list calls. A
 * local write marks rows with a status before the HTTP request is sent, and the reply callback
 * confirms or undoes it. Status 2 marks a pending save, 3 a pending delete, and 1 a confirmed row;
 * the local list reads only status 1 rows. query rebuilds FavoriteInfo objects from the json_set
 * column, while insertOrUpdate and updateAll write the key columns plus a Gson copy into json_set.
 * Every instance method is synchronized, including those the reply callbacks call back into.
 */
package com.ng.data.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.AndroidFactory;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.util.db.SQLiteHelper;

public class FavoriteManager {

	private final String tag = FavoriteManager.class.getSimpleName();
	private static FavoriteManager instance = null;

	/**
	 * 数据库操作对象
	 */
	private SQLiteHelper helper = null;

	private FavoriteManager() {
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	public synchronized static FavoriteManager getInstance() {
		// The singleton is replaced when its helper is null or closed; the new one takes
		// DBHelper's current helper.
		if (null == instance || null == instance.helper || instance.helper.isClose())
			instance = new FavoriteManager();
		return instance;
	}

	/**
	 * 从数据库中查询收藏数据
	 */
	private synchronized List<FavoriteInfo> query(String selection, String[] args) {
		List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cr = db.query(DBHelper.TABLE_FAVORITE, null, selection, args, null, null, null);
		while (cr.moveToNext()) {
			String json_set = cr.getString(cr.getColumnIndex("json_set"));
			// Rows without JSON are skipped rather than returned as null entries.
			if (TextUtils.isEmpty(json_set))
				continue;
			Gson gson = Public.getGson();
			FavoriteInfo fi = gson.fromJson(json_set, new TypeToken<FavoriteInfo>() {
			}.getType());
			list.add(fi);
		}
		cr.close();
		return list;
	}

	/**
	 * 将服务器返回的最新的数据添加到本地数据库中
	 */
	@SuppressWarnings("deprecation")
	private synchronized void updateAll(int userId, List<FavoriteInfo> infos) {
		if (null != infos && !infos.isEmpty()) {
			// 清空该用户之前的所有数据
			delete("userId=?", new String[] { Integer.toString(userId) });
			SQLiteDatabase db = helper.getWritableDatabase();
			// 将最新数据插入
			for (FavoriteInfo fi : infos) {
				// Status is set on the object before serializing, so the status column and the
				// JSON copy agree.
				fi.setStatus(1);
				ContentValues c = new ContentValues();
				c.put("id", fi.getId());
				c.put("status", fi.getStatus());
				c.put("userId", fi.getUserId());
				c.put("portalId", fi.getPortalId());
				c.put("contentId", fi.getContentId());
				c.put("contentType", fi.getContentType());
				c.put("json_set", Public.getGson().toJson(fi));
				db.insert(DBHelper.TABLE_FAVORITE, null, c);
			}
		}
	}

	/**
	 * 改变数据库中的收藏数据，已存在则更新，否则插入
	 */
	private synchronized void insertOrUpdate(FavoriteInfo... infos) {
		if (null != infos && 0 != infos.length) {
			SQLiteDatabase db = helper.getWritableDatabase();
			for (FavoriteInfo fi : infos) {
				Cursor c = db.rawQuery("SELECT * FROM favorite WHERE userId=" + fi.getUserId() + " AND contentId="
						+ fi.getContentId() + " AND contentType=" + fi.getContentType(), null);
				int count = c.getCount();
				c.close();
				if (0 < count) {
					ContentValues cv = new ContentValues();
					cv.put("status", fi.getStatus());
					cv.put("json_set", Public.getGson().toJson(fi));
					String[] whereArgs = { Integer.toString(fi.getUserId()), Integer.toString(fi.getContentId()), Integer.toString(fi.getContentType()) };
					db.update(DBHelper.TABLE_FAVORITE, cv, "userId=? and contentId=? and contentType=?", whereArgs);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("status", fi.getStatus());
					cv.put("userId", fi.getUserId());
					cv.put("portalId", 56);
					cv.put("contentId", fi.getContentId());
					cv.put("contentType", fi.getContentType());
					cv.put("json_set", Public.getGson().toJson(fi));
					db.insert(DBHelper.TABLE_FAVORITE, null, cv);
				}
			}
			db.close();
		}
	}

	/**
	 * 从本地进行删除操作，此操作不与服务器进行通讯
	 */
	private synchronized boolean delete(String selection, String[] args) {
		int rows = helper.getWritableDatabase().delete(DBHelper.TABLE_FAVORITE, selection, args);
		return (0 < rows);
	}

	/**
	 * 根据指定数据从本地和服务器删除数据
	 */
	public synchronized void delete(final Context ctx, final List<FavoriteInfo> list, final Listener<ResultInfo, Void> listener) {
		if (null != list && !list.isEmpty()) {
			// The first item's userId is used for the request and for the local deletes of every
			// item.
			final int userId = list.get(0).getUserId();
			StringBuilder contentIds = new StringBuilder("" + list.get(0).getContentId());
			StringBuilder contentTypes = new StringBuilder("" + list.get(0).getContentType());
			list.get(0).setStatus(3);
			insertOrUpdate(list.get(0));
			// Element 0 seeds both builders, so the loop starts at 1 and prefixes commas; items
			// (10,1) and (20,5) give contentIds "10,20" and contentTypes "1,5".
			for (int i = 1, k = list.size(); i < k; i++) {
				FavoriteInfo info = list.get(i);
				contentIds.append("," + info.getContentId());
				contentTypes.append("," + info.getContentType());
				info.setStatus(3);
				insertOrUpdate(info);
			}
			HashMap<String, Object> entity = new HashMap<>();
			entity.put("userId", userId);
			entity.put("contentIds", contentIds.toString());
			entity.put("contentTypes", contentTypes.toString());
			entity.put("portalId", 56);

			QLHttpUtil http = new SMCHttpGet(AndroidFactory.getApplicationContext());
			http.setUseCache(false);
			http.setNotifyUseCache(false);
			http.setName("清空收藏");
			http.setUrl(Public.getUrl("/pms-service/favorite/favorite_delete"));
			http.setEntity(entity);
			http.startConnection(new QLHttpResult() {

				@Override
				public void reply(QLHttpReply reply) {
					String result = reply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject(result);
					ResultInfo ri = new ResultInfo(json);
					// 如果连接服务器删除成功，则本地删除数据，若失败则本地将该数据状态恢复
					if (ri.isSuccess()) {
						for (FavoriteInfo info : list) {
							String[] where = { "" + userId, "" + info.getContentId(), "" + info.getContentType() };
							delete("userId=? AND contentId=? AND contentType=?", where);
						}
					} else {
						for (FavoriteInfo info : list) {
							info.setStatus(1);
							insertOrUpdate(info);
						}
					}
					if (null != listener && !listener.isCancel()) {
						// The listener is skipped when the context is an Activity that is
						// finishing; any other context always gets the callback.
						if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
							listener.onCallBack(ri, null);
						} else if (!(ctx instanceof Activity)) {
							listener.onCallBack(ri, null);
						}
					}
				}
			});
		} else {
			if (null != listener && !listener.isCancel()) {
				ResultInfo ri = new ResultInfo();
				ri.setMsg("操作失败");
				listener.onCallBack(ri, null);
			}
		}
	}

	/**
	 * 根据指定数据从本地和服务器删除数据
	 */
	public synchronized void delete(final Context ctx, final int contentId, final int contentType, final Listener<ResultInfo, Void> listener) {
		// Matches by content only, so rows of every user and status are collected; with no match
		// the list is empty and the listener receives the failure result.
		List<FavoriteInfo> list = query("contentId=? and contentType=?", new String[] { "" + contentId, "" + contentType });
		delete(ctx, list, listener);
	}

	/**
	 * 判断该内容是否被收藏
	 */
	public synchronized int isFavorite(int userId, int portalId, int contentId, int contentType) {
		QLLog.v(tag, "userId=" + userId);
		QLLog.v(tag, "portalId=" + portalId);
		QLLog.v(tag, "contentId=" + contentId);
		QLLog.v(tag, "contentType=" + contentType);
		String selection = "userId=? and portalId=? and contentId=? and contentType=?";
		String[] selectionArgs = new String[] { Integer.toString(userId), Integer.toString(portalId), Integer.toString(contentId), Integer.toString(contentType) };
		int status = 0;
		List<FavoriteInfo> list = query(selection, selectionArgs);
		if (null != list && !list.isEmpty()) {
			status = list.get(0).getStatus();
		}
		return status;
	}

	/**
	 * 将该内容添加为收藏
	 */
	public synchronized void saveFavorite(final Context ctx, final FavoriteInfo info, final Listener<ResultInfo, Void> listener) {
		QLLog.v(tag, "userId=" + info.getUserId());
		QLLog.v(tag, "portalId=56");
		QLLog.v(tag, "contentId=" + info.getContentId());
		QLLog.v(tag, "contentType=" + info.getContentType());

		String selection = "userId=? and portalId=? and contentId=? and contentType=? and status=?";
		String[] selectionArgs = new String[] { Integer.toString(info.getUserId()), Integer.toString(56), Integer.toString(info.getContentId()), Integer.toString(info.getContentType()),
				Integer.toString(1) };
		List<FavoriteInfo> list = query(selection, selectionArgs);
		// The listener check is part of this condition, so with a null or cancelled listener the
		// request is sent even when a confirmed row exists.
		if (null != list && !list.isEmpty() && null != listener && !listener.isCancel()) {
			ResultInfo resultInfo = new ResultInfo();
			resultInfo.setSuccess(true);
			resultInfo.setMsg("收藏成功");
			listener.onCallBack(resultInfo, null);
		} else {
			info.setStatus(2);
			insertOrUpdate(info);
			HashMap<String, Object> entity = new HashMap<>();
			entity.put("userId", info.getUserId());
			entity.put("portalId", 56);
			entity.put("contentId", info.getContentId());
			entity.put("contentType", info.getContentType());

			QLHttpUtil http = new SMCHttpGet(ctx);
			http.setUseCache(false);
			http.setNotifyUseCache(false);
			http.setName("favorite_save");
			http.setUrl(Public.getUrl("/pms-service/favorite/favorite_save"));
			http.setEntity(entity);
			http.startConnection(new QLHttpResult() {

				@Override
				public void reply(QLHttpReply reply) {
					String result = reply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject(result);
					ResultInfo resultInfo = new ResultInfo(json);
					if (resultInfo.isSuccess()) {
						info.setStatus(1);
						insertOrUpdate(info);
					} else {
						String[] args = { Integer.toString(info.getUserId()), Integer.toString(info.getContentId()), Integer.toString(info.getContentType()) };
						delete("userId=? AND contentId=? AND contentType=?", args);
					}
					if (null != listener && !listener.isCancel())
						listener.onCallBack(resultInfo, null);
				}
			});
		}
	}

	/**
	 * 根据类型获取文本
	 */
	public static String contentTypeAsString(int type) {
		String text = "未知";
		switch (type) {
		case 1:
			text = "视频";
			break;
		case 2:
			text = "专辑";
			break;
		case 3:
			text = "专题";
			break;
		case 4:
			text = "直播节目";
			break;
		case 5:
			text = "文章";
			break;
		case 6:
			text = "图集";
			break;
		case 7:
			text = "视频";
			break;
		case 8:
			text = "新闻";
			break;
		case 9:
			text = "视频";
			break;
		case 12:
			text = "视频";
			break;
		case 13:
			text = "话题";
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * 获取收藏夹列表数据
	 */
	public synchronized List<FavoriteInfo> getFavoriteList(int userId, int portalId) {
		String selection = "userId=? and portalId=? and status=?";
		String[] selectionArgs = new String[] { Integer.toString(userId), Integer.toString(portalId), Integer.toString(1) };
		return query(selection, selectionArgs);
	}

	/**
	 * 获取收藏夹列表数据
	 */
	public synchronized void getFavoriteList(Context ctx, final int userId, final int portalId, final Listener<Boolean, List<FavoriteInfo>> listener) {
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("收藏夹列表");
		http.setUrl(Public.getUrl("/pms-service/favorite/favorite_list"));
		// The entity here is a ready query string rather than a map.
		http.setEntity("userId=" + userId + "&portalId=" + portalId + "&sort=id&dir=desc");
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				String result = reply.getReplyMsgAsString();
				// An empty reply becomes "" and fails the check below, so the listener is never
				// called for a reply that is not a JSON array.
				if (TextUtils.isEmpty(result))
					result = "";
				Gson gson = Public.getGson();
				if (result.startsWith("[")) {
					List<FavoriteInfo> list = gson.fromJson(result, new TypeToken<List<FavoriteInfo>>() {
					}.getType());
					updateAll(userId, list);
					if (null != listener && !listener.isCancel())
						listener.onCallBack((null != list ? true : false), (null != list ? list : new ArrayList<FavoriteInfo>()));
				}
			}
		});
	}
}
