/*
 * Reads and writes user settings in one SharedPreferences file named after the package plus
 * "_settings". Each key is prefixed with a user id and an underscore, so the same setting is
 * stored separately per user. Most settings use the userId field for that prefix. The push-time
 * methods use the logged-in account's id when there is one and fall back to the field otherwise.
 * Lookup arrays pair display names with stored values by index; values not found map to a fixed
 * default index.
 */
package com.ng.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.ng.AndroidFactory;
import com.ng.data.manager.AccountManager;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.SettingController;
import com.jalnefen.pms.core.pojo.SettingInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ql.utils.debug.QLLog;

public class PrefsHelper {

	/**
	 * Parallel to PUSH_TIME_VALUE by index; each value is "start&end" in HH:mm:ss.
	 */
	public static final String[] PUSH_TIME_NAME = new String[] {"全天", "08:00-22:00", "从不"};
    public static final String[] PUSH_TIME_VALUE = new String[] {
    		"00:00:00&23:59:59", 
    		"08:00:00&22:00:00", 
    		"00:00:00&00:00:00",
    		};
	
	public static final String[] QUALITY_NAMES = new String[] {"标清", "高清", "超清"};
	/**
	 * Parallel to QUALITY_NAMES, so stored value 3 maps to index 2.
	 */
	public static final int[] QUALITY_VALUES = new int[] {0, 1, 3};

	public static final String[] AUTO_REFRESH_NAMES = new String[] {"10秒", "30秒", "1分钟", "5分钟", "10分钟", "关闭"};
	/**
	 * Milliseconds, parallel to AUTO_REFRESH_NAMES; -1 means off.
	 */
	public static final int[] AUTO_REFRESH_VALUES = new int[] {
			10000, 
			30000, 
			60000, 
			300000,
			600000,
			-1
	};
	
	final String PREF_AUTO_NEXT_EPISODE					= "pref_auto_next_episode";
	final String PREF_NOTOTY_PHONE_NETWORD			= "pref_notify_phone_netword";
	final String PREF_NETWORD_MOBILE						= "pref_netword_mobile";
	final String PREF_QUALITY										= "pref_quality";
	final String PREF_AUTO_REFRESH_TIME					= "pref_auto_refresh_time";

	protected Context context = null;
	protected int userId;

	public PrefsHelper(Context context, int userId){
		this.context	= context;
		this.userId		= -1;
	}
	
	/**
	 * 更新参数
	 */
	public void refreshParams(int userId) {
		// Fetches settings asynchronously; the callback stores "start&end" through setPushTime,
		// and a null reply leaves the stored push time unchanged.
		SettingController.detail(AndroidFactory.getApplicationContext(), userId,
	    		new Listener<Boolean, SettingInfo>() {
	    			@Override
	    			public void onCallBack(Boolean status, SettingInfo reply) {
	    				if (reply != null) {
	    					PrefsHelper.this.setPushTime(reply.getReceiveStartTime() + "&" + reply.getReceiveEndTime());
	    				}
	    			}
		    	});
	}
	
	/**
	 * 拼接用户ID
	 */
	private String getKey(String oldKey){
		return getKey(userId, oldKey);
	}
	
	/**
	 * 拼接用户ID
	 */
	private String getKey(int userId, String oldKey){
		// Produces keys like "7_pref_quality" for user 7.
		return userId + "_" + oldKey;
	}

	protected SharedPreferences getSharedPreferences(){
		Context context = this.context.getApplicationContext();
		// MODE_MULTI_PROCESS makes the file be reloaded when other processes change it; the
		// application context keeps the file independent of the caller's context.
		return context.getSharedPreferences(context.getPackageName() + "_settings", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * 是否根据模式自动切换剧集
	 */
	public boolean isAutoNextEpisode() {
		return getSharedPreferences().getBoolean(getKey(PREF_AUTO_NEXT_EPISODE), true);
	}
	public void setAutoNextEpisode(boolean value) {
		SharedPreferences.Editor editor =  getSharedPreferences().edit();
		editor.putBoolean(getKey(PREF_AUTO_NEXT_EPISODE), value);
		editor.commit();
	}

	/**
	 * 网络类型, 是否使用移动网络
	 */
	public boolean isNetwordMobile() {
		return getSharedPreferences().getBoolean(getKey(PREF_NETWORD_MOBILE), true);
	}
	public void setNetwordMobile(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(getKey(PREF_NETWORD_MOBILE), value);
		editor.commit();
	}

	/**
	 * 是否使用3/4g和wifi网络通知
	 */
	public boolean isNotifyFromPhoneNetword() {
		return getSharedPreferences().getBoolean(getKey(PREF_NOTOTY_PHONE_NETWORD), false);
	}
	public void setNotifyFromPhoneNetword(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(getKey(PREF_NOTOTY_PHONE_NETWORD), value);
		editor.commit();
	}

	/**
	 * 清晰度(文本)
	 */
	public String getQualityAsString() {
		int value     = getQuality();
		// If no entry matches, index 1 is used; the loop keeps the last match, so a stored 1
		// yields QUALITY_NAMES[1].
		int index     = 1;
		for (int i = 0; i < QUALITY_VALUES.length; i++) {
			if (value == QUALITY_VALUES[i]){
				index = i;
			}
		}
		String qualityName = QUALITY_NAMES[index];
		QLLog.e("pre", "qualityName is " + qualityName);
		return qualityName;
	}
	/**
	 * 清晰度(数值)
	 */
	public int getQuality() {
		// Defaults to 1 when unset.
		int value = getSharedPreferences().getInt(getKey(PREF_QUALITY), 1);
		QLLog.e("pre", "quality value is " + value);
		return value;
	}
	public void setQuality(int quality) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(getKey(PREF_QUALITY), quality);
		editor.commit();
	}

	/**
	 * 静默手机自动刷新间隔秒
	 */
	public String getAutoRefreshName(){
		// An unmatched stored value, such as 45000, falls back to index 1, the 30-second name.
		int index = 1;
		int value = getAutoRefreshTime();
		for (int i = 0; i < AUTO_REFRESH_VALUES.length; i++) {
			if (value == AUTO_REFRESH_VALUES[i]){
				index = i;
			}
		}
		return AUTO_REFRESH_NAMES[index];
	}
	public int getAutoRefreshTime(){
		int defTime = 30000; //默认30s
		int time = getSharedPreferences().getInt(getKey(PREF_AUTO_REFRESH_TIME), defTime);
		// A stored zero reads as the 30 second default; -1 (off) stays.
		time = time == 0 ? defTime : time;
		return time;
	}
	public void setAutoRefreshTime(int time){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(getKey(PREF_AUTO_REFRESH_TIME), time);
		editor.commit();
	}

	/**
	 * 是否震动
	 */
	public boolean isPush2vibrate() {
		return getSharedPreferences().getBoolean(getKey("push2vibrate"), true);
	}
	public void setPush2vibrate(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(getKey("push2vibrate"), value);
		editor.commit();
	}

	/**
	 * 是否声音
	 */
	public boolean isPush2sound() {
		return getSharedPreferences().getBoolean(getKey("push2sound"), true);
	}
	public void setPush2sound(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(getKey("push2sound"), value);
		editor.commit();
	}

	/**
	 * 获得推送时间(文本)
	 */
	public String getPushTimeName() {
		return PUSH_TIME_NAME[getPushTimeIndex()];
	}
	/**
	 * 获得推送时间(索引)
	 */
	public int getPushTimeIndex() {
		// Uses the account id when logged in, otherwise the field, matching the key setPushTime
		// writes.
		int    userId = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getId() : this.userId;
		String value  = getSharedPreferences().getString(getKey(userId, "push_time"), "00:00:00&23:59:59");
		int    i      = 0;
		// Returns the first matching index; any unknown string gives 0, the all-day entry.
		for (String str : PUSH_TIME_VALUE) {
			if (str.equals(value)) return i;
			i++;
		}
		return 0;
	}
	/**
	 * 获得推送时间(结果)
	 */
	public void getPushTime(Listener<Long, Long> callBack) {
		int    userId = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getId() : this.userId;
		String value  = getSharedPreferences().getString(getKey(userId, "push_time"), "00:00:00&23:59:59");
		// A value without exactly one "&" separator falls back to the full day, 00:00:00 to
		// 23:59:59.
		String list[] = value.split("&");
		if (list == null || list.length != 2) {
			list = new String[]{"00:00:00", "23:59:59"};
		}
		// Today's date is prefixed so the times become epoch milliseconds for today in the default
		// time zone, e.g. "08:00:00" becomes today at 08:00.
		String ymd = new SimpleDateFormat("yyy-MM-dd", Locale.getDefault()).format(new Date());
		try {
			// Three or more 'y' letters format and parse the full year, so the prefix and the
			// pattern agree.
			long startTime = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(ymd + " " + list[0]).getTime();
			long endTime   = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(ymd + " " + list[1]).getTime();
			callBack.onCallBack(startTime, endTime);
		} catch (ParseException e) {
			// On a parse failure the window runs from now to one hour later (3600 * 1000 ms).
			callBack.onCallBack(System.currentTimeMillis(), System.currentTimeMillis() + 3600 * 1000);
		}
	}
	/**
	 * Stored without validation; a value outside PUSH_TIME_VALUE reads back as index 0 in
	 * getPushTimeIndex.
	 */
	public void setPushTime(String pushTime) {
		int    id     = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getId() : this.userId;
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(getKey(id, "push_time"), pushTime);
		editor.commit();
	}
}
