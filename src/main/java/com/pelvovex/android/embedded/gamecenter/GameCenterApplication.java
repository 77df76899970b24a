/*
 * At startup this Application subclass reads the "appname" manifest meta-data into the
 * GameCenterSdk singleton and derives the API base URL and provider authority from that name's
 * suffix. It then installs a file cache and starts DownloadService, and it stops that service on
 * termination. Its three static maps hold download state that GameCenterSdk fills and reads. The
 * order of calls in onCreate matters: the app name must be stored before getBaseUrl and
 * getAuthority run, because both read it back from the singleton.
 */
package com.pelvovex.android.embedded.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.provider.downloads.DownloadService;
import com.pelvovex.android.framework.JPApplication;
import com.pelvovex.android.framework.util.cache.JPFileCache;
import com.pelvovex.android.framework.util.log.LoggerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * GameCenter应用管理
 * 
 */
public class GameCenterApplication extends JPApplication {

	private static final String SYSTEMCACHE = "gamecenter";
	/**
	 * Game id to its DownloadItem; GameCenterSdk.checkDownloadStatus reads the status from here.
	 */
	public static Map<String, DownloadItem> downloadMap = new HashMap<String, DownloadItem>();
	/**
	 * Download id to game id, filled by startDownload and pruned by value in deleteDownload.
	 */
	public static Map<Long, String> mapping = new HashMap<Long, String>();
	/**
	 * Game id to the same game id; its values are what pauseAllDownload pauses.
	 */
	public static Map<String, String> downloadingMap = new HashMap<String, String>();
	private Context mContext;

	@Override
	public void onCreate() {
		// Assigned first because getMetaDataValue reads the package manager and package name
		// through mContext.
		mContext = this;
		
		// Falls back to the literal default when the manifest has no "appname" entry.
		GameCenterSdk.getInstance().setAPP_NAME(getMetaDataValue("appname", "yuetv"));
		GameCenterSdk.getInstance().setBASE_URL(getBaseUrl());
		GameCenterSdk.getInstance().setAUTHORITY(getAuthority());

		LoggerConfig.setDEBUG(false);

		if (LoggerConfig.isDEBUG()) {
			GameCenterSdkSettings settings = new GameCenterSdkSettings();
			if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("yuetv")){
				settings.setAppId("YOUR_APP_ID");
				settings.setChannelId("2002");
				settings.setAppKey("YOUR_APP_KEY");
				settings.setShowDownloadAgreement(true);
				settings.setVideoPlayerActivity("com.ng.activity.player.VideoPlayerActivity");
			}
			if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("woshandong")){
				settings.setAppId("YOUR_APP_ID");
				settings.setChannelId("2101");
				settings.setAppKey("YOUR_APP_KEY");
				settings.setShowDownloadAgreement(true);
				settings.setVideoPlayerActivity("com.ng.activity.player.VideoPlayerActivity");
			}
			if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("diyishiting")){
				settings.setAppId("YOUR_APP_ID");
				settings.setChannelId("2201");
				settings.setAppKey("YOUR_APP_KEY");
				settings.setShowDownloadAgreement(true);
				settings.setVideoPlayerActivity("com.ng.activity.player.VideoPlayerActivity");
			}
			
			GameCenterSdk.getInstance().setSettings(settings);

		}
		JPFileCache.JPCacheParams cacheParams = new JPFileCache.JPCacheParams(this, SYSTEMCACHE);
		JPFileCache fileCache = new JPFileCache(cacheParams);
		// set JPFileCache
		setFileCache(fileCache);

		// start download service
		startDownloadService();
		super.onCreate();
	}

	@Override
	protected void onAfterCreateApplication() {
		super.onAfterCreateApplication();

	}

	private void startDownloadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
	}

	private void stopDownloadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		stopService(intent);
	}

	@Override
	public void onTerminate() {
		stopDownloadService();
		super.onTerminate();
	}

	/**
	 * Returns def only when the key is absent or its value is null; an empty string is returned as
	 * is.
	 */
	private String getMetaDataValue(String name, String def) {
		String value = getMetaDataValue(name);
		return (value == null) ? def : value;
	}

	/**
	 * Values go through toString, so non-string meta-data such as an integer comes back as text. A
	 * missing package is rethrown unchecked.
	 */
	private String getMetaDataValue(String name) {
		Object value = null;
		PackageManager packageManager = mContext.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
		if (value == null) {
			return null;
		}
		return value.toString();
	}
	
	/**
	 * Suffixes are tested with endsWith in a fixed order, so the first match picks the URL. A name
	 * that matches none gets the default address. Each address ends in "/" because GameCenterSdk
	 * appends endpoint paths to it directly.
	 */
	private String getBaseUrl(){
		if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("yuetv")){
			return "http://api-one.example:7070/api_game/";
		}else if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("woshandong")){
			return "http://api-two.example/api_game/";
		}else if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("diyishiting")){
			return "http://api-three.example/api_game/";
		}else{
			return "http://api-default.example/api_game/";
		}
	}
	
	/**
	 * Same suffix order as getBaseUrl. GameCenterSdk.setUserInfo adds ".user" to this value to
	 * build a content URI.
	 */
	private String getAuthority(){
		if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("yuetv")){
			return "com.pelvovex.android.embedded.gamecenter.yuetv";
		}else if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("woshandong")){
			return "com.pelvovex.android.embedded.gamecenter.wosd";
		}else if(GameCenterSdk.getInstance().getAPP_NAME().endsWith("diyishiting")){
			return "com.pelvovex.android.embedded.gamecenter.diyishiting";
		}else {
			return "com.pelvovex.android.embedded.gamecenter";
		}
	}

}
