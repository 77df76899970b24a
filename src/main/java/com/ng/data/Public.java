/*
 * Static helpers shared across the app: server URLs built from a manifest meta-data base, a shared
 * Gson, image URL resizing, weibo sharing, comment posting, cached section fee flags, app and
 * device info, parsing and formatting, and player and download helpers. Shared state sits in
 * static fields: the lazily resolved server base, the Gson, and a counter of pending fee-flag
 * replies that drives linkComplete. getSectionFeeFlagById only finds entries that
 * getSectionFeeFlag has already stored. Results of network calls come back through callbacks; the
 * weibo share hands its result to the main thread.
 */
package com.ng.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnefen.pms.controller.WeiboShareLogController;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.SectionInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;
import com.ng.AndroidFactory;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.Downloader;
import com.ng.helpers.PrefsHelper;
import com.ng.util.Listener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.ql.utils.QLFileUtil;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.QLToastUtils;
import org.ql.utils.db.MapSQLiteHelper;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.network.SMCHttpPost;
import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

/**
 * 全局公共方法和参数.
 */
public class Public {
	private static final String TAG = "Public";

	/** 内容服务器地址的manifest meta-data名称, 其值如 http://127.0.0.1:7070 (不带结尾的/). */
	public static final String META_SERVER_URL = "server_url";
	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:7070";
	/**
	 * Resolved once by getUrl and then kept for the process. If no application context exists on
	 * the first call, the default base is cached and never reconsidered.
	 */
	private static String serverUrl;

	/** 服务器和本地记录使用的时间格式, 如 2024-01-01 08:00:00 (预约时间, 播放日志, 节目时间). */
	public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/** 时:分, 如 08:00. */
	public static final SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
	/** 年-月-日, 如 2024-01-01. */
	public static final SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/**
	 * The date format of every Date field the server sends (pojos parsed with getGson()). The
	 * server replacement must write dates in exactly this form, e.g. "2024-01-01 08:00:00".
	 */
	public static final String GSON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Created lazily under the class lock in getGson and then shared by every caller.
	 */
	private static Gson gson;

	/** 栏目收费标识请求都已结束(成功或失败). 四个首页界面等它为true后再加载内容. */
	public static volatile boolean linkComplete = false;
	/**
	 * Count of fee-flag replies still outstanding. Each getSectionFeeFlag call adds two, one per
	 * request, and each reply removes one, clamped at zero.
	 */
	private static int feeFlagPending = 0;
	/**
	 * The same table name is used for writing in the reply callback and for reading in
	 * getSectionFeeFlagById, which keeps the two in step.
	 */
	private static final String TABLE_SECTION_FEE_FLAG = "section_fee_flag_";

	/** 版本号变化后第一次启动时清除缓存和应用数据. */
	public static boolean clearBuffer = true;
	/** 直播列表最后刷新的时间(毫秒). */
	public static long liveListRefreshTime = 0;
	/** 通知编号, 每次使用后加一. */
	public static int notifId = 1000;
	public static final int SDK_INT = Build.VERSION.SDK_INT;

	/** 程序的打开方式. */
	public enum OPEN_WAY {
		/** 从网页链接打开 */
		web
	}

	/** 推送消息的协议版本, 推送附加字段version与它相同的消息才处理. */
	private static final String JPUSH_VERSION = "1";

	// ---------------------------------------------------------------- HTTP and JSON

	/** 服务器地址(manifest meta-data server_url)加上path. */
	public static String getUrl(String path) {
		// An absent or empty server_url falls back to the default base. Since the base has no
		// trailing slash, the path must start with '/'; for example, "/a" gives base + "/a".
		if (serverUrl == null) {
			String url = null;
			Context ctx = AndroidFactory.getApplicationContext();
			if (ctx != null)
				url = getMetaData(ctx, META_SERVER_URL);
			serverUrl = TextUtils.isEmpty(url) ? DEFAULT_SERVER_URL : url;
		}
		return serverUrl + path;
	}

	/** Gson, 日期格式为GSON_DATE_FORMAT. */
	public static synchronized Gson getGson() {
		if (gson == null)
			gson = new GsonBuilder().setDateFormat(GSON_DATE_FORMAT).create();
		return gson;
	}

	/**
	 * Group 1 matches an existing _WxH size suffix and group 2 the extension. The $ anchor limits
	 * the match to the very end of the path.
	 */
	private static final Pattern IMAGE_EXT = Pattern.compile("(_\\d+x\\d+)?(\\.[A-Za-z0-9]+)$");

	/**
	 * 指定图片尺寸: 在文件扩展名前加上 _宽x高 (如 a.png 变为 a_120x90.png), 已有尺寸时替换它.
	 * 宽或高不大于0, 或地址没有扩展名时原样返回.
	 */
	public static String addParamsToImageUrl(String url, int w, int h) {
		// Trace: "/p/a_60x40.jpg?v=1" with 120 and 90 splits into the path "/p/a_60x40.jpg" and
		// the query "?v=1". The match starts at "_60x40", so the result is "/p/a_120x90.jpg?v=1".
		if (TextUtils.isEmpty(url) || w <= 0 || h <= 0)
			return url;
		// The query is cut off first so that a dot in the parameters can't be taken for the file
		// extension.
		int q = url.indexOf('?');
		String path = q < 0 ? url : url.substring(0, q);
		String query = q < 0 ? "" : url.substring(q);
		Matcher m = IMAGE_EXT.matcher(path);
		if (!m.find() || path.lastIndexOf('/') > m.start())
			return url;
		return path.substring(0, m.start()) + "_" + w + "x" + h + m.group(2) + query;
	}

	// ---------------------------------------------------------------- share and comment

	/** 内容的分享页地址. */
	public static String getShareUrl(int id, int type) {
		// The type comes before the id in the file name, so type 1 and id 25 give
		// /files/share/1_25.html under the server base.
		return getUrl("/files/share/" + type + "_" + id + ".html");
	}

	/**
	 * 分享到微博(未授权时先进入授权页面). 有图片地址时发图文微博. 成功后记录分享日志. 回调在UI线程.
	 */
	public static void addWeibo(final Activity act, final int contentId, final int contentType, final String text,
			final String picUrl, final WeiboType type, final Listener<Boolean, Void> listener) {
		// With no logged-in user, the listener is still answered, with false, instead of being
		// left waiting.
		final UserInfo ui = AccountManager.getInstance().getUserInfo();
		if (ui == null) {
			callBackOnUi(listener, false);
			return;
		}
		new WeiboManager(act).getWeibo(ui.getId(), type, new WeiboListener<Boolean, Weibo>() {
			@Override
			public void onCallBack(Boolean ok, final Weibo weibo) {
				// A null or false lookup result, or a missing Weibo object, reports false without
				// posting.
				if (ok == null || !ok || weibo == null) {
					callBackOnUi(listener, false);
					return;
				}
				WeiboListener<Boolean, Void> done = new WeiboListener<Boolean, Void>() {
					@Override
					public void onCallBack(Boolean status, Void param) {
						boolean success = status != null && status;
						// The share log is written only after a confirmed post and before the
						// listener is told. It uses the account read at the start of the call.
						if (success)
							WeiboShareLogController.save(act, contentId, contentType, ui.getAccount(), weibo.getUid(),
									text, type);
						callBackOnUi(listener, success);
					}
				};
				// An empty picture address posts text only; otherwise the picture is posted by its
				// address along with the text.
				if (TextUtils.isEmpty(picUrl))
					weibo.addWeibo(text, done);
				else
					weibo.addWeiboUrlText(text, picUrl, done);
			}
		});
	}

	/**
	 * Posting to the main looper lets callback threads hand results to UI code. A listener
	 * cancelled before the post runs is skipped.
	 */
	private static void callBackOnUi(final Listener<Boolean, Void> listener, final boolean status) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!listener.isCancel())
					listener.onCallBack(status, null);
			}
		});
	}

	/**
	 * 发表评论(diggType: 0 无, 1 顶, 2 踩). 没有登录用户时提示登录并返回false; 否则发送请求并返回true,
	 * 结果以提示显示, 成功时清空输入框; 完成后输入框恢复可用.
	 */
	public static boolean saveComment(final Activity act, String content, int diggType, int contentId, int contentType,
			final EditText editText) {
		UserInfo ui = AccountManager.getInstance().getUserInfo(act, true);
		if (ui == null)
			return false;
		// These keys, including the fixed portal id 56, make up the comment_save request body. The
		// user's id, nickname and head image come from the signed-in account.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 56);
		entity.put("contentId", contentId);
		entity.put("contentType", contentType);
		entity.put("content", content);
		entity.put("diggType", diggType);
		entity.put("userId", ui.getId());
		entity.put("nickname", ui.getNickname());
		entity.put("headImg", ui.getHeadImg());
		QLHttpUtil http = new SMCHttpPost(act);
		http.setUseCache(false);
		http.setName("发表评论");
		http.setUrl(getUrl("/pms-service/comment/comment_save"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// When the failure reply carries a message, that message replaces the generic
				// failure toast.
				ResultInfo ri = new ResultInfo(QLJsonUtil.doJSONObject(reply.getReplyMsgAsString()));
				if (ri.isSuccess()) {
					QLToastUtils.showToast(act, "评论成功");
					if (editText != null)
						editText.setText("");
				} else {
					QLToastUtils.showToast(act, TextUtils.isEmpty(ri.getMsg()) ? "评论失败" : ri.getMsg());
				}
				// The input is re-enabled on both outcomes, so a caller that disabled it before
				// sending gets it back either way.
				if (editText != null)
					editText.setEnabled(true);
			}
		});
		return true;
	}

	// ---------------------------------------------------------------- section fee flags

	/**
	 * 获取栏目及其子栏目的收费标识, 保存在键值表section_fee_flag_中(键为栏目id). 开始时linkComplete为false,
	 * 所有进行中的请求结束后(无论成败)为true.
	 * <p>
	 * 栏目的feeFlag(section_detail与subsection_list中的整数)按SectionInfo.FeeFlag的顺序: 0 Free, 1 Charge,
	 * 2 Default.
	 */
	public static void getSectionFeeFlag(final Context ctx, int sectionId, String logName) {
		// The counter and the flag change under the class lock before either request starts. This
		// way a fast first reply can't set linkComplete to true while the second request is still
		// unsent.
		synchronized (Public.class) {
			feeFlagPending += 2;
			linkComplete = false;
		}
		// A single object and an array of objects are both accepted, so one callback serves both
		// the detail reply and the list reply. Any other shape stores nothing.
		QLHttpResult store = new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				try {
					// A missing reply body parses to null and stores nothing, but it still counts
					// as finished in the finally block.
					Object o = reply.getReplyMsg() == null ? null : JSONValue.parse(reply.getReplyMsgAsString());
					MapSQLiteHelper kv = new MapSQLiteHelper(ctx, TABLE_SECTION_FEE_FLAG);
					try {
						if (o instanceof JSONObject)
							storeFeeFlag(kv, (JSONObject) o);
						else if (o instanceof JSONArray)
							for (Object e : (JSONArray) o)
								if (e instanceof JSONObject)
									storeFeeFlag(kv, (JSONObject) e);
					} finally {
						// Closed in an inner finally so the table is released even when a
						// malformed entry throws.
						kv.close();
					}
				} catch (RuntimeException e) {
					// Runtime errors from parsing or storing are logged, not thrown, so the
					// counter below is still decremented.
					QLLog.e(TAG, "收费标识解析失败 : " + e);
				} finally {
					synchronized (Public.class) {
						// Trace: one call sets the counter to 2. The first reply leaves 1 and
						// linkComplete false; the second leaves 0 and true. Two overlapping calls
						// reach 4, so linkComplete waits for all four replies.
						feeFlagPending = Math.max(0, feeFlagPending - 1);
						linkComplete = feeFlagPending == 0;
					}
				}
			}
		};
		QLHttpUtil detail = new SMCHttpGet(ctx);
		detail.setName(logName);
		detail.setUrl(getUrl("/pms-service/section/section_detail"));
		detail.setEntity("id=" + sectionId);
		detail.startConnection(store);
		QLHttpUtil children = new SMCHttpGet(ctx);
		children.setName(logName);
		children.setUrl(getUrl("/pms-service/section/subsection_list"));
		// Start 0 with a limit of 10000 asks for the child sections in a single page.
		children.setEntity("id=" + sectionId + "&start=0&limit=10000");
		children.startConnection(store);
	}

	private static void storeFeeFlag(MapSQLiteHelper kv, JSONObject section) {
		// Entries without an id or a feeFlag are skipped. The id is keyed as a decimal string, the
		// same form getSectionFeeFlagById looks up.
		if (section.get("id") != null && section.get("feeFlag") != null)
			kv.putInt(String.valueOf(QLJsonUtil.doInt(section.get("id"))), QLJsonUtil.doInt(section.get("feeFlag")));
	}

	/** 已保存的栏目收费标识; 没有记录或数值不明时为Default. */
	public static SectionInfo.FeeFlag getSectionFeeFlagById(Context ctx, int sectionId) {
		MapSQLiteHelper kv = new MapSQLiteHelper(ctx, TABLE_SECTION_FEE_FLAG);
		String v = kv.getString(String.valueOf(sectionId));
		kv.close();
		// Trace: a stored "1" gives index 1 of the FeeFlag values. A missing key or unparsable
		// text gives -1, which falls back to Default, and so does a number past the last constant.
		int flag = parseInt(v, -1);
		SectionInfo.FeeFlag[] all = SectionInfo.FeeFlag.values();
		return flag >= 0 && flag < all.length ? all[flag] : SectionInfo.FeeFlag.Default;
	}

	// ---------------------------------------------------------------- app and device

	/** A manifest meta-data value (server_url, operator_phone_url, operator_ip_url, ftp_host...), or null. */
	public static String getMetaData(Context ctx, String name) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			// Manifest meta-data may hold numbers or booleans as well as text, so the value is
			// turned into text with toString.
			Object v = ai.metaData == null ? null : ai.metaData.get(name);
			return v == null ? null : v.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns an empty string when the package can't be looked up; getUserAgent then ends with a
	 * bare slash.
	 */
	public static String getAppVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 程序在SD卡上的目录: &lt;sdcard&gt;/&lt;包名&gt; (缓存在其下的cache中). */
	public static String getAppSdcardPath() {
		Context ctx = AndroidFactory.getApplicationContext();
		// Without an application context, the fixed fallback package name is used for the
		// directory.
		String pkg = ctx != null ? ctx.getPackageName() : "smc.ng.ydtv.a";
		return new File(Environment.getExternalStorageDirectory(), pkg).getAbsolutePath();
	}

	/** SD卡是否可用; 不可用且toast为true时提示. */
	public static boolean isSdCardExist(Context ctx, boolean toast) {
		boolean ok = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!ok && toast)
			QLToastUtils.showToast(ctx, "请插入SD卡");
		return ok;
	}

	public static void installApk(Context ctx, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** 关闭界面并结束进程. */
	public static void killAPP(Activity act) {
		act.finish();
		// finish alone would leave the process running. Killing it afterwards also drops static
		// state such as the cached server base and the fee-flag counter.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 渠道号(manifest meta-data UMENG_CHANNEL), 没有时为"". */
	public static String getUmengChannel(Context ctx) {
		String c = getMetaData(ctx, "UMENG_CHANNEL");
		return c == null ? "" : c;
	}

	/** 内嵌浏览器的UA: 原UA后加上 包名/版本名. */
	public static String getUserAgent(Context ctx, String ua) {
		// Trace: ua "Mozilla/5.0" gives "Mozilla/5.0 " followed by package/versionName, while a
		// null ua gives just package/versionName.
		return (ua == null ? "" : ua + " ") + ctx.getPackageName() + "/" + getAppVersionName(ctx);
	}

	public static int screenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/** 默认SharedPreferences中的整数. */
	public static class Sp {
		private final SharedPreferences sp;

		Sp(SharedPreferences sp) {
			this.sp = sp;
		}

		public int get(String key, int def) {
			return sp.getInt(key, def);
		}

		public void put(String key, int value) {
			// commit writes synchronously, so the value is stored before put returns.
			sp.edit().putInt(key, value).commit();
		}
	}

	public static Sp getSp(Context ctx) {
		return new Sp(PreferenceManager.getDefaultSharedPreferences(ctx));
	}

	// ---------------------------------------------------------------- parsing and formatting

	public static int parseInt(String s, int def) {
		if (s == null)
			return def;
		try {
			// Surrounding whitespace is trimmed first, so " 12 " parses to 12. Empty or
			// non-numeric text gives def.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 当前时间, formatter格式. */
	public static String getTimeNow() {
		// SimpleDateFormat keeps internal state, so formatter is locked here and in string2Date.
		synchronized (formatter) {
			return formatter.format(new Date());
		}
	}

	/** formatter格式的文本转为时间; 无法解析时为null. */
	public static Date string2Date(String s) {
		if (s == null)
			return null;
		try {
			synchronized (formatter) {
				return formatter.parse(s);
			}
		} catch (ParseException e) {
			return null;
		}
	}

	/** 星期几: 0 星期日, 1 星期一 ... 6 星期六. */
	public static int getWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar numbers Sunday as 1, so subtracting one maps Sunday to 0 and Saturday to 6.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 从栏目的jsonPrameters文本(参数以 ; | 或空白分隔)中取出以prefix开头的那个参数(含prefix); 没有时为null.
	 * 例: "style_1,2,-3" 与 "style_" 得到 "style_1,2,-3".
	 */
	public static String getJsonPrameters(String json, String prefix) {
		if (json == null || prefix == null)
			return null;
		// A run of separators counts as one split, and the first match wins. For example,
		// "a_1;style_2|style_3" with "style_" gives "style_2".
		for (String p : json.split("[;|\\s]+"))
			if (p.startsWith(prefix))
				return p;
		return null;
	}

	/** 内容类型的角标图标. */
	public static int getContentIconFormContentType(int contentType) {
		// Types 2 and 12 share one icon, and so do 5 and 8. Every type not listed, including 1 and
		// 7, gets the default icon.
		switch (contentType) {
		case 2:
		case 12:
			return R.drawable.type_zj;
		case 3:
			return R.drawable.type_zt;
		case 4:
			return R.drawable.type_zb;
		case 5:
		case 8:
			return R.drawable.type_wz;
		case 6:
			return R.drawable.type_tj;
		default:
			return R.drawable.type_db;
		}
	}

	// ---------------------------------------------------------------- player

	/** 播放地址的校验参数sec: 地址(不含参数)与当前小时的MD5. */
	public static String getPlayerSec(String url) {
		if (url == null)
			return "";
		int q = url.indexOf('?');
		String path = q < 0 ? url : url.substring(0, q);
		// Because of the hour stamp, the value changes on each new hour. The query is excluded, so
		// adding sec to the address does not change what the hash covers.
		return EncryptUtils.getMD5(path + new SimpleDateFormat("yyyyMMddHH", Locale.CHINA).format(new Date()));
	}

	/**
	 * 下载视频: 文件保存在 &lt;sd&gt;/download, 文件名为地址的MD5加扩展名, 交给DownloadService(action
	 * smc.ng.downloader.add, extra data).
	 * 
	 * @param type 内容类型
	 */
	public static void downLoadVideo(Activity act, String url, String label, int type, int videoId) {
		if (TextUtils.isEmpty(url) || !isSdCardExist(act, true))
			return;
		String ext = QLFileUtil.getUrlDownExtension(url);
		// Hashing the URL gives the same file name each time the same video is queued. When no
		// extension is found, mp4 is assumed.
		String fileName = EncryptUtils.getMD5(url) + "." + (TextUtils.isEmpty(ext) ? "mp4" : ext);
		Downloader d = new Downloader(url, null, label, new File(getAppSdcardPath(), "download").getAbsolutePath(),
				fileName);
		d.setContentType(type);
		d.setVideoId(videoId);
		Intent intent = new Intent("smc.ng.downloader.add");
		// The explicit class name sends the intent to this app's download service rather than to
		// any other handler of the action.
		intent.setClassName(act, "com.ng.downloader.core.DownloadService");
		intent.putExtra("data", d);
		act.startService(intent);
		QLToastUtils.showToast(act, "已加入下载列表");
	}

	// ---------------------------------------------------------------- user, location, push

	/** 登录后取回该用户的设置(推送时段). */
	public static void initUserData(int userId) {
		Context ctx = AndroidFactory.getApplicationContext();
		// Without an application context, the refresh is skipped silently.
		if (ctx != null)
			new PrefsHelper(ctx, userId).refreshParams(userId);
	}

	private static SharedPreferences prefs(Context ctx) {
		// A private preferences file named after the package plus "_public", kept apart from the
		// default preferences that Sp uses.
		return ctx.getSharedPreferences(ctx.getPackageName() + "_public", Context.MODE_PRIVATE);
	}

	/** 定位结果 "城市_区县"; 没有时为"". */
	public static String getLocation(Context ctx) {
		return prefs(ctx).getString("location", "");
	}

	public static void setLocation(Context ctx, String city, String district) {
		if (TextUtils.isEmpty(city))
			return;
		// Trace: city "A" with a null district stores "A_". An empty city stores nothing and keeps
		// the previous location.
		prefs(ctx).edit().putString("location", city + "_" + (district == null ? "" : district)).commit();
	}

	public static void setOpenWay(Context ctx, OPEN_WAY way) {
		// The enum constant's name is stored, for example "web", so OPEN_WAY.valueOf can read it
		// back.
		prefs(ctx).edit().putString("open_way", way.name()).commit();
	}

	public static String getJpushVersion() {
		return JPUSH_VERSION;
	}

	/** 推送标签: android 和 ver_&lt;版本号&gt;. */
	public static Set<String> getAppPushTag() {
		// Without an application context, only the android tag is returned.
		Set<String> tags = new HashSet<String>();
		tags.add("android");
		Context ctx = AndroidFactory.getApplicationContext();
		if (ctx != null)
			tags.add("ver_" + getAppVersionCode(ctx));
		return tags;
	}
}
