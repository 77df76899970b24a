/*
 * Manages the app's user accounts through a local SQLite table named account, where each row keeps
 * an account's key columns, the whole UserInfo as Gson JSON in json_set, and a loginStatus flag
 * marking the signed-in row. Device-ID login, password login and registration call the server over
 * HTTP; on a parsed user they store it through setLastUserInfo, which clears every flag before
 * flagging that account, then re-register the push alias. getUserInfo reads the flagged row and
 * otherwise falls back to a device-account JSON kept in a separate key-value store. autoLogin
 * tries the last account recorded in that store first and only sends a device-ID login when that
 * yields nothing. The remaining requests change profile data, password, avatar or channel, or
 * start password recovery, and report through Listener callbacks that are skipped once the
 * listener is cancelled.
 */
package com.ng.data.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.AndroidFactory;
import com.ng.activity.more.LoginActivity;
import com.ng.activity.more.RegisterActivity;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.UserLoginLogController;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.QLConstant;
import org.android.util.json.JJsonUtil;
import org.json.simple.JSONObject;
import org.ql.app.alert.QLIphoneAlert;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.db.MapSQLiteHelper;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.network.SMCHttpPost;
import smc.ng.util.db.SQLiteHelper;

public class AccountManager
{
	private final String tag = AccountManager.class.getSimpleName();
	private static AccountManager instance = null;
	private SQLiteHelper helper = null;

	/**
	 * Broadcast actions that the one-shot receiver in appAuthorize listens for: ACTION_LOGIN_OK
	 * reports true to its callback and ACTION_LOGIN_CANCELED reports false.
	 */
	public static final String ACTION_LOGIN_CANCELED = "action.login.canceled";
	public static final String ACTION_LOGIN_OK = "action.login.ok";

	private AccountManager()
	{
		// Every instance borrows the shared SQLiteHelper from DBHelper and does not create its
		// own.
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	public static synchronized AccountManager getInstance()
	{
		// A new manager is built not only on first use but whenever the held helper is null or
		// reports closed. quitLogin sets helper to null, so the first getInstance call after a
		// logout returns a fresh instance with a live helper.
		if (instance == null || instance.helper == null || instance.helper.isClose())
		{
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * 添加或修改
	 *
	 * @param ui
	 * @return
	 */
	public synchronized boolean insertOrUpdate(UserInfo ui)
	{
		boolean result = false;

		if (ui != null)
		{

			// For account type 1 the user JSON is also written to the key-value store under
			// imei_account_msg, which getUserInfo and getLastUserInfo read as their fallback.
			if (ui.getAccountType() == 1)
			{
				setImeiAccountMsg(ui);
			}

			SQLiteDatabase db = helper.getWritableDatabase();

			// Whether a row for this account already exists decides between update and insert;
			// String.valueOf turns a null account into the text null.
			Cursor c = db.rawQuery("SELECT * FROM account WHERE account=?", new String[]
			{ String.valueOf(ui.getAccount()) });

			if (c.getCount() > 0)
			{
				// The update path forces portalId to 56 and leaves the account, accountType and
				// loginStatus columns as they are, so refreshing a user's data never changes which
				// account is signed in.
				ContentValues cv = new ContentValues();
				cv.put("userId", ui.getId());
				cv.put("portalId", 56);
				cv.put("password", ui.getPassword());
				cv.put("clientToken", ui.getClientToken());
				cv.put("json_set", Public.getGson().toJson(ui));

				// Success means at least one row changed; a duplicate account updates every
				// matching row.
				if (db.update("account", cv, "account=?", new String[]
				{ ui.getAccount() }) > 0)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("userId", ui.getId());
				cv.put("portalId", ui.getPortalId());
				cv.put("account", ui.getAccount());
				cv.put("accountType", ui.getAccountType());
				cv.put("password", ui.getPassword());
				cv.put("clientToken", ui.getClientToken());
				cv.put("json_set", Public.getGson().toJson(ui));

				// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a
				// positive id counts as success.
				if (db.insert("account", null, cv) > 0)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			SQLiteHelper.closeDb(db, c);
		}
		return result;
	}

	/**
	 * 查询账号列表
	 *
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public synchronized List<UserInfo> queryAll(String selection, String[] selectionArgs)
	{
		// The selection and its arguments go straight to the query, so a null selection returns
		// every row. Rows with an empty json_set are skipped, and the result is never null, only
		// possibly empty.
		List<UserInfo> list = new ArrayList<UserInfo>();

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cr = db.query("account", null, selection, selectionArgs, null, null, null);

		while (cr.moveToNext())
		{
			String jsonSet = cr.getString(cr.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(jsonSet))
			{
				Gson gson = Public.getGson();
				UserInfo ui = gson.fromJson(jsonSet, new TypeToken<UserInfo>()
				{}.getType());
				// loginStatus comes from its column rather than from the JSON, because
				// setLastUserInfo and quitLogin change that column without rewriting json_set.
				ui.setLoginStatus(cr.getInt(cr.getColumnIndex("loginStatus")));

				list.add(ui);
			}
		}

		cr.close();

		return list;
	}

	public void refreshPushAlias()
	{
		// The push SDK is initialised in debug mode on every call before the alias is set; the
		// callback only logs the response code.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(AndroidFactory.getApplicationContext());
		String alias = null;
		// Goes through getInstance rather than this, so the lookup runs on a manager with a live
		// helper even after quitLogin has cleared this one's; with no user the alias becomes null.
		UserInfo ui = AccountManager.getInstance().getUserInfo();
		if (ui != null)
		{
			alias = ui.getAccount();
		}
		QLLog.v(tag, "alias=" + alias);

		JPushInterface.setAliasAndTags(AndroidFactory.getApplicationContext(), alias, Public.getAppPushTag(), new TagAliasCallback()
		{

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags)
			{
				QLLog.e(tag, "JPush setAliasAndTags : responseCode is " + responseCode);
			}
		});
	}

	private boolean setLastLoginAccount(String account)
	{
		// Each of these four helpers opens a MapSQLiteHelper, reads or writes a single key, and
		// closes it before returning.
		MapSQLiteHelper sql = new MapSQLiteHelper(AndroidFactory.getApplicationContext());
		boolean bool = sql.putString("last_login_account", account);
		sql.close();
		return bool;
	}

	private String getLastLoginAccount()
	{
		MapSQLiteHelper sql = new MapSQLiteHelper(AndroidFactory.getApplicationContext());
		String account = sql.getString("last_login_account");
		sql.close();
		return account;
	}

	private boolean setImeiAccountMsg(UserInfo ui)
	{
		MapSQLiteHelper sql = new MapSQLiteHelper(AndroidFactory.getApplicationContext());
		boolean bool = sql.putString("imei_account_msg", Public.getGson().toJson(ui));
		sql.close();
		return bool;
	}

	private UserInfo getImeiAccount()
	{
		MapSQLiteHelper sql = new MapSQLiteHelper(AndroidFactory.getApplicationContext());
		Gson gson = Public.getGson();
		String jsonSet = sql.getString("imei_account_msg");
		sql.close();
		// Gson yields null for a null or empty string, so when nothing is stored under the key
		// this returns null.
		return gson.fromJson(jsonSet, new TypeToken<UserInfo>()
		{}.getType());
	}

	/**
	 * 设置最后一次登录用户 供下次自动登录使用
	 *
	 * @param ui
	 * @return
	 */
	private boolean setLastUserInfo(UserInfo ui)
	{
		boolean bool = false;

		if (ui != null)
		{
			// The last account is recorded in the key-value store before any table write, so it is
			// kept even if the update or insert below fails.
			setLastLoginAccount(ui.getAccount());

			SQLiteDatabase db = helper.getWritableDatabase();

			// 处理原先登录状态
			ContentValues updateCv = new ContentValues();
			// Clearing loginStatus on every row first keeps the rule that afterwards only rows of
			// this account carry the flag 1, which getUserInfo relies on when it picks the first
			// flagged row.
			updateCv.put("loginStatus", 0);
			db.update("account", updateCv, null, null);

			Cursor c = db.rawQuery("SELECT * FROM account WHERE account=?", new String[]
			{ String.valueOf(ui.getAccount()) });
			// The cursor is only needed for the count and is closed at once; it is still passed to
			// closeDb at the end together with the database.
			int count = c.getCount();
			c.close();

			if (count > 0)
			{
				ContentValues cv = new ContentValues();
				cv.put("userId", ui.getId());
				// As in insertOrUpdate, the update path forces portalId to 56 and leaves account
				// and accountType alone, but here it also sets the flag to 1.
				cv.put("portalId", 56);
				cv.put("password", ui.getPassword());
				cv.put("clientToken", ui.getClientToken());
				cv.put("loginStatus", 1);
				cv.put("json_set", Public.getGson().toJson(ui));

				if (db.update("account", cv, "account=?", new String[]
				{ ui.getAccount() }) > 0)
				{
					bool = true;
				}
				else
				{
					bool = false;
				}
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("userId", ui.getId());
				cv.put("portalId", ui.getPortalId());
				cv.put("account", ui.getAccount());
				cv.put("accountType", ui.getAccountType());
				cv.put("password", ui.getPassword());
				cv.put("clientToken", ui.getClientToken());
				cv.put("loginStatus", 1);
				cv.put("json_set", Public.getGson().toJson(ui));

				if (db.insert("account", null, cv) > 0)
				{
					bool = true;
				}
				else
				{
					bool = false;
				}
			}
			SQLiteHelper.closeDb(db, c);
		}
		return bool;
	}

	/**
	 * 获取最后一次登录用户
	 *
	 * @return
	 */
	private UserInfo getLastUserInfo()
	{
		UserInfo ui = null;
		String lastAccount = getLastLoginAccount();
		// With no recorded last account the method returns null at once and skips the
		// device-account fallback.
		if (!TextUtils.isEmpty(lastAccount))
		{
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cr = db.query("account", null, "account=?", new String[]
			{ lastAccount }, null, null, null);

			// The first row with parsable JSON decides the result. For example, after quitLogin
			// has set its flag to 0, that row makes ui null and ends the loop, so the stored
			// device account, or null, is returned and autoLogin moves on to a device-ID login.
			while (cr.moveToNext())
			{
				String jsonSet = cr.getString(cr.getColumnIndex("json_set"));

				if (TextUtils.isEmpty(jsonSet))
				{
					continue;
				}

				Gson gson = Public.getGson();
				ui = gson.fromJson(jsonSet, new TypeToken<UserInfo>()
				{}.getType());

				if (ui == null)
				{
					continue;
				}

				// The column values override the loginStatus and accountType stored in the JSON.
				ui.setLoginStatus(cr.getInt(cr.getColumnIndex("loginStatus")));
				ui.setAccountType(cr.getInt(cr.getColumnIndex("accountType")));

				if (ui.getLoginStatus() == 0)
				{
					ui = null;
				}
				break;
			}

			cr.close();

			if (ui == null)
			{
				ui = this.getImeiAccount();
			}

			return ui;
		}
		return ui;
	}

	/**
	 * 获取已授权的用户信息
	 *
	 * @return
	 */
	public synchronized UserInfo getUserInfo()
	{
		return getUserInfo(null, false);
	}

	/**
	 * 获取已授权的用户信息
	 *
	 * @param ctx
	 *            上下文
	 * @param show
	 *            如果没有登录，是否弹出登录/注册选择
	 * @return
	 */
	public synchronized UserInfo getUserInfo(Activity ctx, boolean show)
	{
		UserInfo ui = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// The first row flagged 1 whose JSON parses becomes the current user; the columns override
		// the status and type stored in the JSON.
		Cursor cr = db.query("account", null, "loginStatus=?", new String[]
		{ "1" }, null, null, null);

		while (cr.moveToNext())
		{
			String jsonSet = cr.getString(cr.getColumnIndex("json_set"));

			if (TextUtils.isEmpty(jsonSet))
			{
				continue;
			}

			Gson gson = Public.getGson();
			ui = gson.fromJson(jsonSet, new TypeToken<UserInfo>()
			{}.getType());

			if (ui != null)
			{
				ui.setLoginStatus(cr.getInt(cr.getColumnIndex("loginStatus")));
				ui.setAccountType(cr.getInt(cr.getColumnIndex("accountType")));
				break;
			}
		}
		cr.close();

		if (ui == null)
		{
			// With no flagged row, the device account saved by a type-1 login still counts as
			// authorised, which is how a user stays known after quitLogin.
			ui = this.getImeiAccount();
		}

		// The login/register choice is shown only when nothing is found, show is true and an
		// Activity is given; this call still returns null right away and never waits for the
		// user's choice.
		if (ui == null && show && ctx != null)
		{
			appAuthorizeSelect(ctx);
		}

		if (ui != null)
		{
			// Every successful lookup, including the device-account fallback, copies the account
			// and mobile number into static fields of QLConstant.
			QLConstant.smc_user_account = ui.getAccount();
			QLConstant.smc_user_mobile = ui.getMobilePhone();
		}

		return ui;
	}

	/**
	 * 退出登录
	 *
	 * @return
	 */
	public synchronized boolean quitLogin()
	{
		boolean result = false;

		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues updateCv = new ContentValues();

		updateCv.put("loginStatus", 0);

		// Only the flag is cleared, on every row; json_set and the key-value entries are left as
		// they are, so a stored device account is still returned by getUserInfo afterwards.
		int rows = db.update("account", updateCv, null, null);

		// Clearing helper makes the next getInstance call build a new manager; this instance does
		// no further database work in this method.
		helper = null;

		// Returns true when at least one account row existed to be cleared.
		if (rows > 0)
		{
			result = true;
		}

		// The alias is refreshed through a new instance, so it becomes the device account if one
		// is stored and null otherwise.
		refreshPushAlias();
		return result;
	}

	/**
	 * 自动登录激活
	 *
	 * @param ctx
	 * @param listener
	 */
	public synchronized void autoLogin(final Context ctx, final Listener<Integer, UserInfo> listener)
	{
		UserInfo ui = this.getLastUserInfo();

		if (ui == null)
		{
			// The Android ID is read as a fallback; the telephony device ID is preferred and the
			// Android ID is sent only when that ID is null or empty, in both cases as account type
			// 1.
			String androidId = Settings.System.getString(AndroidFactory.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			TelephonyManager t = (TelephonyManager) AndroidFactory.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = t.getDeviceId();

			QLLog.v(tag, "androidId=" + androidId);
			QLLog.v(tag, "imei=" + imei);
			imeiLogin(ctx, TextUtils.isEmpty(imei) ? androidId : imei, 1, listener);
		}
		else
		{
			this.refreshPushAlias();
			// Code -1 is the success code for this listener, the same as a successful imeiLogin;
			// the stored user is passed without contacting the server.
			listener.onCallBack(-1, ui);
			if (ui != null)
			{
				// Restoring a stored user is logged with type 1, while the server logins below log
				// type 2.
				UserLoginLogController.save(ctx, ui.getAccount(), 1);
			}
		}
	}

	/**
	 * 使用设备号登录
	 *
	 * @param ctx
	 * @param account
	 * @param accountType
	 * @param listener
	 */
	public synchronized void imeiLogin(final Context ctx, String account, final int accountType, final Listener<Integer, UserInfo> listener)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imei", account);
		map.put("portalId", 56);
		map.put("clientModel", Build.MODEL);
		map.put("clientType", "android");
		map.put("version", Public.getAppVersionName(ctx));
		map.put("accountType", accountType);

		// A GET request carries the parameters from the map with caching off, so each login
		// reaches the server.
		SMCHttpGet http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("imei_login accountType=" + accountType);
		http.setUrl(Public.getUrl("/pms-service/user/user_imei_login"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult()
		{

			@Override
			public void reply(QLHttpReply reply)
			{
				// A null or cancelled listener drops the reply entirely, so nothing is stored and
				// the alias is not refreshed.
				if (listener == null || listener.isCancel())
				{
					return;
				}

				String result = reply.getReplyMsgAsString();

				// A null reply becomes an empty string, which Gson parses to null, so the listener
				// then gets code 0 and no user.
				if (result == null)
				{
					result = "";
				}

				Gson gson = Public.getGson();
				UserInfo ui = gson.fromJson(result, new TypeToken<UserInfo>()
				{}.getType());

				if (ui != null)
				{
					// The order matters: the user is first stored as the signed-in row, then
					// refreshPushAlias reads that row for the alias, and type 1 users are also
					// saved as the device account before the listener is told.
					setLastUserInfo(ui);
					refreshPushAlias();
					if (accountType == 1)
					{
						setImeiAccountMsg(ui);
					}
					listener.onCallBack(-1, ui);
					if (ui != null)
					{
						UserLoginLogController.save(ctx, ui.getAccount(), 2);
					}
				}
				else
				{
					listener.onCallBack(0, null);
				}
			}
		});
	}

	/**
	 * 登录
	 *
	 * @param ctx
	 * @param account
	 * @param password
	 * @param listener
	 */
	public synchronized void login(final Context ctx, String account, String password, final int accountType, final Listener<ResultInfo, UserInfo> listener)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("password", password);
		map.put("clientModel", Build.MODEL);
		map.put("clientType", "android");
		map.put("version", Public.getAppVersionName(ctx));
		map.put("accountType", accountType);
		map.put("portalId", 56);

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("PMS账号登录");
		http.setUrl(Public.getUrl("/pms-service/user/user_login"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult()
		{

			@Override
			public void reply(QLHttpReply reply)
			{
				if (listener == null || listener.isCancel())
				{
					return;
				}
				String result = reply.getReplyMsgAsString();
				// ResultInfo built from the reply JSON decides success; only then is the data
				// field parsed into a UserInfo.
				JSONObject json = JJsonUtil.doJSONObject(result);
				ResultInfo rf = new ResultInfo(json);
				UserInfo ui = null;
				if (rf.isSuccess())
				{
					Gson gson = Public.getGson();
					String jsonString = JJsonUtil.doString(json.get("data"));
					ui = gson.fromJson(jsonString, new TypeToken<UserInfo>()
					{}.getType());
					// The account type from the request is set on the user before storing, so a
					// new row records the type the client logged in with.
					ui.setAccountType(accountType);
					setLastUserInfo(ui);
					refreshPushAlias();
					if (ui != null)
					{
						UserLoginLogController.save(ctx, ui.getAccount(), 2);
					}
				}
				// The listener always receives the ResultInfo, with a null user whenever the
				// server reports failure.
				listener.onCallBack(rf, ui);
			}
		});
	}

	/**
	 * 修改密码
	 *
	 * @param ctx
	 * @param account
	 * @param oldPwd
	 * @param newPwd
	 * @param listener
	 */
	public void alterPassword(final Context ctx, final String account, final String oldPwd, final String newPwd,
			final Listener<Boolean, Integer> listener)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("portalId", 56);
		map.put("account", account);
		// Both passwords are sent as EncryptUtils.getBase64MD5 digests rather than as typed.
		map.put("oldPassword", EncryptUtils.getBase64MD5(oldPwd));
		map.put("newPassword", EncryptUtils.getBase64MD5(newPwd));
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("修改密码");
		http.setUrl(Public.getUrl("/pms-service/user/user_change_password"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult()
		{

			@Override
			public void reply(QLHttpReply reply)
			{
				if (listener == null || listener.isCancel())
				{
					return;
				}
				String result = reply.getReplyMsgAsString();
				JSONObject json = JJsonUtil.doJSONObject(result);
				// -1 means success; 0 means the reply was not JSON; a reply whose success field is
				// false yields the number in msg. For example, {"success":false,"msg":3} makes the
				// callback receive (false, 3), and a successful reply gives (true, -1).
				int replyCode = -1;
				if (json == null)
				{
					replyCode = 0;
				}
				else
				{
					if (JJsonUtil.doBoolean(json.get("success")) == false)
					{
						replyCode = JJsonUtil.doInt(json.get("msg"));
					}
				}
				listener.onCallBack(replyCode < 0, replyCode);
			}
		});

	}

	/**
	 * 注册
	 *
	 * @param ctx
	 * @param nickname
	 * @param account
	 * @param pwd
	 * @param sex
	 * @param listener
	 */
	public void register(final Context ctx, String nickname, String account, String pwd, int sex, String email,
			final int accountType, final Listener<ResultInfo, UserInfo> listener)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientModel", Build.MODEL);
		map.put("clientType", "android");
		map.put("version", Public.getAppVersionName(ctx));
		map.put("portalId", "56");
		map.put("nickname", nickname);
		map.put("account", account);
		// The account is also sent as the mobile number, and the password is sent as its
		// getBase64MD5 digest.
		map.put("mobilePhone", account);
		map.put("password", EncryptUtils.getBase64MD5(pwd));
		map.put("sex", sex);
		map.put("email", email);
		map.put("accountType", accountType);
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setUrl(Public.getUrl("/pms-service/user/user_register"));
		http.setName("注册");
		http.setEntity(map);
		http.startConnection(new QLHttpResult()
		{

			@Override
			public void reply(QLHttpReply reply)
			{
				if (listener == null || listener.isCancel())
				{
					return;
				}
				String result = reply.getReplyMsgAsString();
				JSONObject json = JJsonUtil.doJSONObject(result);
				ResultInfo rf = new ResultInfo(json);
				UserInfo ui = null;
				if (rf.isSuccess())
				{
					Gson gson = Public.getGson();
					String jsonString = JJsonUtil.doString(json.get("data"));
					ui = gson.fromJson(jsonString, new TypeToken<UserInfo>()
					{}.getType());
					// On success the new user is stored as the signed-in row and the alias is
					// refreshed, the same as after login.
					setLastUserInfo(ui);
					refreshPushAlias();
					if (ui != null)
					{
						UserLoginLogController.save(ctx, ui.getAccount(), 2);
					}
				}
				listener.onCallBack(rf, ui);
			}
		});
	}

	/**
	 * 加载用户信息
	 *
	 * @param ctx
	 * @param id
	 * @param listener
	 */
	public void loadUserMessage(Context ctx, int id, final Listener<Boolean, UserInfo> listener)
	{
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("加载用户信息");
		http.setUrl(Public.getUrl("/pms-service/user/user_detail"));
		// The entity is a plain query string carrying only the user id.
		http.setEntity("id=" + id);
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				if (listener == null || listener.isCancel())
				{
					return;
				}

				String result = reply.getReplyMsgAsString();

				if (result == null)
				{
					result = "";
				}

				Gson gson = Public.getGson();
				UserInfo ui = gson.fromJson(result, new TypeToken<UserInfo>()
				{}.getType());

				// The fetched user is written to the table through insertOrUpdate, which does
				// nothing for a null user and keeps the existing login flag.
				insertOrUpdate(ui);

				// The Boolean is true whenever the reply parsed into a user.
				listener.onCallBack(ui != null, ui);
			}
		});
	}

	/**
	 * 头像修改
	 *
	 * @param ctx
	 * @param account
	 * @param headImg
	 * @param listener
	 */
	public void headUpload(Context ctx, String account, String headImg, final Listener<ResultInfo, String> listener)
	{
		// The only POST request here; the body is a form-encoded string.
		QLHttpUtil http = new SMCHttpPost(ctx);
		http.setUseCache(false);
		http.setName("修改头像");
		http.setUrl(Public.getUrl("/pms-service/user/user_head_upload"));
		http.setEntity("account=" + account + "&headImg=" + headImg + "&portalId=56");
		http.startConnection(new QLHttpResult()
		{

			@Override
			public void reply(QLHttpReply reply)
			{
				if (listener == null || listener.isCancel())
				{
					return;
				}
				String result = reply.getReplyMsgAsString();
				JSONObject json = JJsonUtil.doJSONObject(result);
				ResultInfo resultInfo = new ResultInfo(json);

				String url = null;
				if (resultInfo.isSuccess())
				{
					// On success the data field holds the avatar string handed to the listener; on
					// failure the listener gets null.
					url = JJsonUtil.doString(json.get("data"));
				}

				listener.onCallBack(resultInfo, url);
			}
		});
	}

	/**
	 * 修改个人信息
	 *
	 * @param ctx
	 * @param entity
	 * @param listener
	 */
	public void updateUserMsg(Context ctx, HashMap<String, Object> entity, final Listener<ResultInfo, UserInfo> listener)
	{
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("修改信息");
		http.setUrl(Public.getUrl("/pms-service/user/user_update"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				// Unlike the other requests, the cancel check comes after the local update, so a
				// successful change is saved to the table even when the listener has been
				// cancelled.
				String result = reply.getReplyMsgAsString();

				JSONObject json = QLJsonUtil.doJSONObject(result);
				ResultInfo resultInfo = new ResultInfo(json);

				UserInfo ui = null;

				if (resultInfo.isSuccess())
				{
					String jsonString = JJsonUtil.doString(json.get("data"));
					Gson gson = Public.getGson();
					ui = gson.fromJson(jsonString, new TypeToken<UserInfo>()
					{}.getType());

					insertOrUpdate(ui);
				}

				if (listener == null || listener.isCancel())
				{
					return;
				}

				listener.onCallBack(resultInfo, ui);

			}
		});
	}

	/**
	 * 更新终端渠道
	 *
	 * @param ctx
	 * @param account
	 * @param callBack
	 */
	public void updateChannel(final Context ctx, final String account, final Listener<ResultInfo, Void> callBack)
	{
		// The channel value comes from Public.getUmengChannel and is sent with the account and the
		// fixed portal id.
		String channel = Public.getUmengChannel(ctx);
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("更新渠道编码");
		http.setUrl(Public.getUrl("/pms-service/user/user_update_channel"));
		http.setEntity("account=" + account + "&channelId=" + channel + "&portalId=56");
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				// Only the server's ResultInfo is reported; the second argument is always null.
				if (callBack != null && !callBack.isCancel())
				{
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					ResultInfo resultInfo = new ResultInfo(json);
					callBack.onCallBack(resultInfo, null);
				}
			}
		});
	}

	/**
	 * 找回密码
	 *
	 * @param ctx
	 * @param account
	 * @param callBack
	 */
	public void quarryPassword(Context ctx, String account, final Listener<ResultInfo, Void> callBack)
	{
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("找回密码");
		// Sends only the account and portal id; the outcome is reported as a ResultInfo with no
		// data.
		http.setUrl(Public.getUrl("/pms-service/mail/send"));
		http.setEntity("account=" + account + "&portalId=56");
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				if (callBack != null && !callBack.isCancel())
				{
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					ResultInfo resultInfo = new ResultInfo(json);
					callBack.onCallBack(resultInfo, null);
				}
			}
		});
	}

	/**
	 * 用户授权，打开登录页或注册页
	 *
	 * @param login
	 * @param callBack
	 */
	public static void appAuthorize(boolean login, final Listener<Boolean, Void> callBack)
	{
		// The application context is used both to register the receiver and to start the screen,
		// and starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		final Context context = AndroidFactory.getApplicationContext();

		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				// The receiver removes itself on the first broadcast of either action, so each
				// appAuthorize call gets at most one callback.
				context.unregisterReceiver(this);

				String action = intent.getAction();
				if (AccountManager.ACTION_LOGIN_OK.equals(action) && callBack != null)
				{
					callBack.onCallBack(true, null);
				}
				else if (AccountManager.ACTION_LOGIN_CANCELED.equals(action) && callBack != null)
				{
					callBack.onCallBack(false, null);
				}
			}
		};

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_LOGIN_OK);
		mIntentFilter.addAction(ACTION_LOGIN_CANCELED);
		context.registerReceiver(receiver, mIntentFilter);

		Intent intent2 = new Intent();
		if (login)
		{
			intent2.setClass(context, LoginActivity.class);
		}
		else
		{
			intent2.setClass(context, RegisterActivity.class);
		}
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent2);
	}

	/**
	 * 用户授权，供用户选择进入注册页或登陆页
	 *
	 * @param ctx
	 *            上下文
	 */
	public static void appAuthorizeSelect(final Context ctx)
	{
		QLIphoneAlert.showAlert(ctx, "请选择", new String[]
		{ "登录", "注册" }, null, new QLIphoneAlert.OnAlertSelectId()
		{
			@Override
			public void onClick(int whichButton)
			{
				// Index 0 opens the login screen and index 1 the register screen; any other index
				// does nothing. A null callback is passed, so the broadcast only unregisters the
				// receiver.
				switch (whichButton)
				{
					case 0:
						AccountManager.appAuthorize(true, null);
						break;
					case 1:
						AccountManager.appAuthorize(false, null);
						break;
				}
			}
		});
	}
}
