/*
 * Keeps a local reserve table in step with the server's reservation service. Save, delete and list
 * requests run asynchronously through SMCHttpGet. Their reply callbacks write the result into the
 * local table, then notify the listener unless it is null or cancelled. Local reads go through
 * query, which rebuilds each ReserveInfo from the Gson JSON stored in json_set. Instance methods
 * lock on the singleton, and getInstance replaces it once its helper reports closed.
 */
package com.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ReserveInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.util.db.SQLiteHelper;

/**
 * 预约操作
 */
public class ReserveManager {

	private static ReserveManager instance = null;

	private SQLiteHelper helper = null;

	private ReserveManager() {
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	/**
	 * 初始化
	 */
	public static synchronized ReserveManager getInstance() {
		// A missing or closed helper causes the singleton to be rebuilt, so later calls use
		// DBHelper's current helper.
		if (instance == null || instance.helper == null || instance.helper.isClose()) {
			instance = new ReserveManager();
		}
		return instance;
	}

	/**
	 * 根据条件查询数据
	 */
	public synchronized List<ReserveInfo> query(String selection, String[] selectionArgs) {
		List<ReserveInfo> list = new ArrayList<ReserveInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cr = db.query("reserve", null, selection, selectionArgs, null, null, null);
		while (cr.moveToNext()) {
			String jsonSet = cr.getString(cr.getColumnIndex("json_set"));
			// Rows with an empty json_set are skipped. In this class the other columns serve only
			// as search keys.
			if (!TextUtils.isEmpty(jsonSet)) {
				Gson gson = Public.getGson();
				ReserveInfo info = gson.fromJson(jsonSet, new TypeToken<ReserveInfo>() {
				}.getType());
				list.add(info);
			}
		}
		cr.close();
		db.close();
		return list;
	}

	/**
	 * Replaces the cached list for one user: it deletes every row with that userId, across all
	 * portals, then inserts each server record. A null list leaves the table untouched, so a
	 * failed fetch keeps the old cache.
	 */
	private synchronized void updateAll(int userId, List<ReserveInfo> list) {
		if (list != null) {
			delete("userId=?", new String[]{Integer.toString(userId)});
			SQLiteDatabase db = helper.getWritableDatabase();
			for (ReserveInfo ri : list) {
				ContentValues c = new ContentValues();
				c.put("id", ri.getId());
				c.put("userId", ri.getUserId());
				c.put("portalId", ri.getPortalId());
				c.put("reserveContent", ri.getReserveContent());
				c.put("reserveTime", ri.getReserveTime());
				c.put("channelId", ri.getChannelId());
				c.put("json_set", Public.getGson().toJson(ri));
				db.insert("reserve", null, c);
			}
		}
	}

	/**
	 * 插入或更新预约记录
	 */
	private synchronized void insertOrUpdate(ReserveInfo... reserves) {
		// Rows are matched on userId, channelId and reserveTime, not on id. Saving a second time
		// for the same channel and time overwrites that row's id and content. Example: user 5,
		// channel 3 at time A, then at time B, keeps both.
		if (reserves != null && reserves.length != 0) {
			SQLiteDatabase db = helper.getWritableDatabase();
			for (ReserveInfo ri : reserves) {
				Cursor c = db.rawQuery("SELECT * FROM reserve WHERE userId=? and channelId=? and reserveTime=?",
						new String[]{Integer.toString(ri.getUserId()), Integer.toString(ri.getChannelId()), String.valueOf(ri.getReserveTime())});
				int count = c.getCount();
				c.close();
				if (count > 0) {
					ContentValues cv = new ContentValues();
					cv.put("id", ri.getId());
					cv.put("portalId", ri.getPortalId());
					cv.put("reserveContent", ri.getReserveContent());
					cv.put("reserveTime", ri.getReserveTime());
					cv.put("json_set", Public.getGson().toJson(ri));
					String[] whereArgs = new String[]{Integer.toString(ri.getUserId()), Integer.toString(ri.getChannelId()), String.valueOf(ri.getReserveTime())};
					db.update("reserve", cv, "userId=? and channelId=? and reserveTime=?", whereArgs);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("id", ri.getId());
					cv.put("userId", ri.getUserId());
					cv.put("portalId", ri.getPortalId());
					cv.put("reserveContent", ri.getReserveContent());
					cv.put("reserveTime", ri.getReserveTime());
					cv.put("channelId", ri.getChannelId());
					cv.put("json_set", Public.getGson().toJson(ri));
					db.insert("reserve", null, cv);
				}
			}
			db.close();
		}
	}

	/**
	 * 按条件删除本地记录
	 */
	private synchronized boolean delete(String selection, String[] selectionArgs) {
		// Returns whether any row matched. Callers here always pass a userId selection, so only
		// that user's rows go.
		SQLiteDatabase db = helper.getWritableDatabase();
		int rows = db.delete("reserve", selection, selectionArgs);
		return rows > 0;
	}

	/**
	 * 是否已预约
	 *
	 * @param userId        用户id
	 * @param portalId      门户id
	 * @param channelId     频道id
	 * @param reserveTime   预约时间
	 * @return true为已预约 false为未预约
	 */
	public synchronized boolean isReserved(int userId, int portalId, int channelId, String reserveTime) {
		// All four values must match exactly, and reserveTime is compared as the given string.
		String selection = "userId=? and portalId=? and channelId=? and reserveTime=?";
		String[] selectionArgs = new String[]{Integer.toString(userId), Integer.toString(portalId),
				Integer.toString(channelId), reserveTime};
		List<ReserveInfo> list = query(selection, selectionArgs);
		return list != null && !list.isEmpty();
	}


	/**
	 * 保存预约数据
	 *
	 * @param userId           用户id
	 * @param portalId         门户id
	 * @param channelId        频道id
	 * @param reserveStartTime 预约开始时间
	 */
	public synchronized void saveReserve(Context ctx, int userId, int portalId,
										 int channelId, String reserveContent, String reserveStartTime,
										 final Listener<ResultInfo, Void> listener) {
		String selection = "userId=? and portalId=? and channelId=? and reserveTime=?";
		String[] selectionArgs = new String[]{Integer.toString(userId), Integer.toString(portalId),
				Integer.toString(channelId), reserveStartTime};
		List<ReserveInfo> list = query(selection, selectionArgs);
		// A local match skips the request and reports success. The condition also needs a live
		// listener, so with a null or cancelled listener, an existing reservation is still sent to
		// the server.
		if (list != null && !list.isEmpty() && listener != null && !listener.isCancel()) {
			ResultInfo ri = new ResultInfo();
			ri.setMsg("操作成功");
			ri.setSuccess(true);
			listener.onCallBack(ri, null);
		} else {
			HashMap<String, Object> entity = new HashMap<String, Object>();
			entity.put("userId", userId);
			entity.put("portalId", portalId);
			entity.put("channelId", channelId);
			entity.put("reserveContent", reserveContent);
			entity.put("reserveTime", reserveStartTime);
			QLHttpUtil http = new SMCHttpGet(ctx);
			// Caching is off, so the save always reaches the server.
			http.setUseCache(false);
			http.setNotifyUseCache(false);
			http.setName("reserve_save");
			http.setUrl(Public.getUrl("/pms-service/reserve/reserve_save"));
			http.setEntity(entity);
			http.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					String result = reply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject(result);
					ResultInfo ri = new ResultInfo(json);
					// On success, the returned data object is parsed and merged through
					// insertOrUpdate before the listener runs. A listener that re-reads the table
					// therefore sees the new row.
					if (ri.isSuccess()) {
						String res = QLJsonUtil.doString(json.get("data"));
						Gson gson = Public.getGson();
						ReserveInfo info = gson.fromJson(res, new TypeToken<ReserveInfo>() {
						}.getType());
						insertOrUpdate(info);
					}
					if (listener != null && !listener.isCancel()) {
						listener.onCallBack(ri, null);
					}
				}
			});
		}
	}

	/**
	 * 删除预约节目
	 */
	public void delete(Context ctx, int userId, int portalid, int channelId,
					   String reserveTime, Listener<ResultInfo, Void> deleteListener) {
		// Looks up the server ids in the local cache. If nothing matches locally, ids is empty,
		// and the id-based delete reports failure without making a request.
		String[] args = new String[]{Integer.toString(userId), Integer.toString(portalid), Integer.toString(channelId), reserveTime};
		List<ReserveInfo> list = query("userId=? and portalId=? and channelId=? and reserveTime=?", args);
		Vector<String> vector = new Vector<String>();
		for (ReserveInfo fi : list) {
			vector.addElement(fi.getId() + "");
		}
		String[] ids = new String[vector.size()];
		vector.copyInto(ids);
		vector.removeAllElements();
		delete(ctx, ids, deleteListener);
	}

	public synchronized void delete(Context ctx, String[] ids, final Listener<ResultInfo, Void> listener) {
		if (ids != null && ids.length != 0) {
			// The ids are joined with commas for the server. Example: {"3","7"} becomes "3,7".
			String idKeys = "";
			for (int i = 0, j = ids.length; i < j; i++) {
				if (i == 0) {
					idKeys += ids[i];
				} else {
					idKeys += "," + ids[i];
				}
			}
			HashMap<String, Object> entity = new HashMap<String, Object>();
			entity.put("ids", idKeys);
			// The portal id sent is the constant 56, not a value from the caller.
			entity.put("portalId", 56);
			QLHttpUtil http = new SMCHttpGet(ctx);
			http.setUseCache(false);
			http.setNotifyUseCache(false);
			http.setName("reserve_delete");
			http.setUrl(Public.getUrl("/pms-service/reserve/reserve_delete"));
			http.setEntity(entity);
			http.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					String result = reply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject(result);
					ResultInfo ri = new ResultInfo(json);
					if (ri.isSuccess()) {
						// Builds one placeholder per id so the same array can be bound as
						// arguments. Example: {"3","7"} gives id in (?,?). Local rows are removed
						// only after the server confirms.
						StringBuilder placeholders = new StringBuilder();
						for (int i = 0; i < ids.length; i++) {
							placeholders.append(i == 0 ? "?" : ",?");
						}
						helper.getWritableDatabase().delete("reserve", "id in (" + placeholders + ")", ids);
					}
					if (listener != null && !listener.isCancel()) {
						listener.onCallBack(ri, null);
					}
				}
			});
		} else {
			// Null or empty ids end here with a failure reply and no network call.
			if (listener != null && !listener.isCancel()) {
				ResultInfo ri = new ResultInfo();
				ri.setSuccess(false);
				ri.setMsg("操作失败");
				listener.onCallBack(ri, null);
			}
		}
	}

	/**
	 * 读取预约信息列表
	 *
	 * @param userId   用户id
	 * @param portalId 门户id
	 */
	public synchronized List<ReserveInfo> getReserveList(int userId, int portalId) {
		// Reads only the local cache and does not contact the server.
		String selection = "userId=? and portalId=?";
		String[] selectionArgs = new String[]{Integer.toString(userId), Integer.toString(portalId)};
		return query(selection, selectionArgs);
	}

	/**
	 * 从服务器获取预约列表
	 */
	public synchronized void getReserveList(Context ctx, final int userId, final int portalId,
											final Listener<Boolean, List<ReserveInfo>> listener) {
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("预约列表");
		http.setUrl(Public.getUrl("/pms-service/reserve/reserve_list"));
		// The entity is a prebuilt query string that asks for results sorted by id, descending.
		http.setEntity("userId=" + userId + "&portalId=" + portalId + "&sort=id&dir=desc");
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				String result = reply.getReplyMsgAsString();
				// An empty reply parses to null, like malformed JSON caught below, and either case
				// leaves list null.
				if (TextUtils.isEmpty(result)) {
					result = "";
				}
				Gson gson = Public.getGson();
				List<ReserveInfo> list;
				try {
					list = gson.fromJson(result, new TypeToken<List<ReserveInfo>>() {
					}.getType());
				} catch (JsonParseException e) {
					list = null;
				}
				// Runs before the listener, so after a successful fetch this user's cached rows
				// are already replaced. A null list keeps the old rows.
				updateAll(userId, list);
				if (listener != null && !listener.isCancel()) {
					// The flag reports whether parsing produced a list. On failure the listener
					// gets an empty list instead of null.
					listener.onCallBack(list != null, list == null ? new ArrayList<ReserveInfo>() : list);
				}
			}
		});
	}

}
