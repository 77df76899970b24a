/*
 * GameCenterSdk is a process-wide singleton that host code calls to open game-center screens,
 * fetch advertisements, and run game downloads. GameCenterApplication writes its app name, base
 * URL, authority and settings at startup, and the URL getters and request methods read those
 * values back. The download methods share one lazily created provider DownloadManager and keep
 * GameCenterApplication's static maps in step with it. checkDownloadStatus turns the stored
 * manager status into the SDK's own codes and lets an installed package override them. Settings
 * stay null until setSettings runs, so getAdvertisementInfo, isShowDownloadAgreement and
 * enterVideoPlayer need it called first.
 */
package com.pelvovex.android.embedded.gamecenter;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvovex.android.embedded.gamecenter.command.ParserJson;
import com.pelvovex.android.embedded.gamecenter.entity.AdvertisementInfo;
import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.embedded.gamecenter.ui.DownloadAgreement;
import com.pelvovex.android.embedded.gamecenter.util.ApkUtils;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.embedded.gamecenter.util.ICallbackAdvertisement;
import com.pelvovex.android.embedded.gamecenter.util.Utils;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.cache.JPExternalOverFroyoUtils;
import com.pelvovex.android.framework.util.http.AsyncHttpClient;
import com.pelvovex.android.framework.util.http.AsyncHttpResponseHandler;
import com.pelvovex.android.framework.util.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class GameCenterSdk {

	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static GameCenterSdk mGameCenterSdk = null;
	private GameCenterSdkSettings settings;
	
	private  String APP_NAME = "";
	private  String BASE_URL = "";
	private  String RECOMMENDATION_URL = "recommendation";
	private  String NEWEST_URL = "newest";
	private  String HOTTEST_URL = "hottest";
	private  String VIDEO_URL = "videos";
	private  String ADVERTISEMENT_URL = "advertisement";
	private  String GAMEDETAIL_URL = "gamedetails";
	private  String GAMERAIDERSS_URL = "gameraiders";
	private  String GAMEPACKAGES_URL = "gamepackages";
	

	private String AUTHORITY = "";

	private GameCenterSdk(){}
	
	public static GameCenterSdk getInstance() {
		if (mGameCenterSdk == null) {
			mGameCenterSdk = new GameCenterSdk();
		}
		return mGameCenterSdk;
	}
	
	public GameCenterSdkSettings getSettings() {
		return settings;
	}

	public void setSettings(GameCenterSdkSettings settings) {
		this.settings = settings;
	}
	
	public String getAPP_NAME() {
		return APP_NAME;
	}

	public void setAPP_NAME(String aPP_NAME) {
		APP_NAME = aPP_NAME;
	}
	
	public void setBASE_URL(String bASE_URL) {
		BASE_URL = bASE_URL;
	}

	public String getAUTHORITY() {
		return AUTHORITY;
	}

	public void setAUTHORITY(String aUTHORITY) {
		AUTHORITY = aUTHORITY;
	}

	/**
	 * The path is appended with no separator, so a base ending in "api_game/" yields
	 * "api_game/recommendation". The other endpoint getters below build their URLs the same way.
	 */
	public  String getRECOMMENDATION_URL() {
		return BASE_URL + RECOMMENDATION_URL;
	}

	public  String getNEWEST_URL() {
		return BASE_URL + NEWEST_URL;
	}

	public  String getHOTTEST_URL() {
		return BASE_URL + HOTTEST_URL;
	}

	public  String getVIDEO_URL() {
		return BASE_URL + VIDEO_URL;
	}

	public  String getADVERTISEMENT_URL() {
		return BASE_URL + ADVERTISEMENT_URL;
	}

	public  String getGAMEDETAIL_URL() {
		return BASE_URL + GAMEDETAIL_URL;
	}

	public  String getGAMERAIDERSS_URL() {
		return BASE_URL + GAMERAIDERSS_URL;
	}

	public  String getGAMEPACKAGES_URL() {
		return BASE_URL + GAMEPACKAGES_URL;
	}
	
	/**
	 * Opens the same tabbed activity as enterGameCenter, but with tab extra 2 instead of 1. Unlike
	 * the detail launchers, neither method adds FLAG_ACTIVITY_NEW_TASK.
	 */
	public void enterVideoList(Context mContext, String title) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("tab", 2);
		intent.setClassName(mContext, "com.pelvovex.android.embedded.gamecenter.ui.MainTabFragmentActivity");
		mContext.startActivity(intent);
	}
	
	public void enterGameCenter(Context mContext, String title) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("tab", 1);
		intent.setClassName(mContext, "com.pelvovex.android.embedded.gamecenter.ui.MainTabFragmentActivity");
		mContext.startActivity(intent);
	}
	
	/**
	 * Sends appid and channelid from settings plus a sign from Utils.md5(). On success the
	 * callback gets the parsed body. On failure it gets null, so callbacks must handle null.
	 */
	public void getAdvertisementInfo(
			final ICallbackAdvertisement iCallbackAdvertisement) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appid", settings.getAppId());
		params.put("channelid",settings.getChannelId());
		params.put("sign", Utils.md5());
		client.get(getADVERTISEMENT_URL(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						iCallbackAdvertisement
								.callback(ParserJson.parserAdvertisementInfoJson(content));
						JPLogger.d("http", "广告接口请求返回值：" + content);
						super.onSuccess(content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error) {
						iCallbackAdvertisement.callback(null);
						super.onFailure(error);
					}

				});
	}
	
	/**
	 * A null info returns at once. A type equal to none of the three constants does nothing.
	 */
	public void goToAdvertisement(Context mContext, AdvertisementInfo advertisementInfo) {
		if (advertisementInfo == null) {
			return;
		}
		// 游戏详情
		if (Constants.ADVERTISEMENT_TYPE_1.equals(advertisementInfo.getType())) {
			enterGameDetail(mContext, advertisementInfo.getValue());
		}
		// 游戏活动
		if (Constants.ADVERTISEMENT_TYPE_2.equals(advertisementInfo.getType())) {
			enterGameActivities(mContext, advertisementInfo.getUrl(), advertisementInfo.getValue());
		}
		// 网页
		if (Constants.ADVERTISEMENT_TYPE_3.equals(advertisementInfo.getType())) {
			// The advertisement URL opens in whatever activity handles ACTION_VIEW for it.
			Uri uri = Uri.parse(advertisementInfo.getUrl());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(it);
		}
	}
	
	public void enterGameDetail(Context mContext, String gameid) {
		Intent intent = new Intent();
		intent.putExtra("gameid", gameid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(mContext, "com.pelvovex.android.embedded.gamecenter.ui.GameDetailFragmentActivity");
		mContext.startActivity(intent);
	}
	
	public void enterGameStrategy(Context mContext, String url) {
		Intent intent = new Intent();
		intent.putExtra("weburl", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(mContext, "com.pelvovex.android.embedded.gamecenter.ui.DataDetailActivity");
		mContext.startActivity(intent);
	}
	
	/**
	 * Launches the same activity with the same extras as enterGameStrategy.
	 */
	public void enterGameNews(Context mContext, String url) {
		Intent intent = new Intent();
		intent.putExtra("weburl", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(mContext, "com.pelvovex.android.embedded.gamecenter.ui.DataDetailActivity");
		mContext.startActivity(intent);
	}
	
	public void enterGameGifts(Context mContext, String url, String packageid) {
		Intent intent = new Intent();
		intent.putExtra("weburl", url);
		intent.putExtra("packageid", packageid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(mContext, "com.pelvovex.android.embedded.gamecenter.ui.EventDetailActivity");
		mContext.startActivity(intent);
	}
	
	public void enterGameActivities(Context mContext, String url, String eventid) {
		Intent intent = new Intent();
		intent.putExtra("eventid", eventid);
		intent.putExtra("weburl", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(mContext, "com.pelvovex.android.embedded.gamecenter.ui.EventDetailActivity");
		mContext.startActivity(intent);
	}

	public void openDownloadAgreement(Context mContext) {
		Intent i = new Intent();
		i.setClass(mContext, DownloadAgreement.class);
		mContext.startActivity(i);
	}
	
	public void setUserInfo(Context mContext, String username, String password){
		Uri uri = Uri.parse("content://" + getAUTHORITY() + ".user/user/1");
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("username", username);
		cv.put("password", password);
		cr.update(uri, cv, null, null);
		
	}
	
	/**
	 * True only when settings enable the agreement and the "DownloadAgreement" preference is still
	 * false. Once that flag is true, the agreement is no longer requested. MODE_MULTI_PROCESS lets
	 * a value written by another process be seen here.
	 */
	public boolean isShowDownloadAgreement(){
		if(GameCenterSdk.getInstance().getSettings().isShowDownloadAgreement()){
			SharedPreferences dpreference = GameCenterApplication.getApplication()
					.getSharedPreferences("Download_Agreement",
							Context.MODE_MULTI_PROCESS);
			boolean flag = dpreference.getBoolean("DownloadAgreement", false);
			if (!flag) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 进入视频播放器
	 * @param mContext
	 * @param id 视频id
	 * @param gameinfo
	 */
	public void enterVideoPlayer(Context mContext,String id,GameInfo gameinfo){
		
		// Only the first suffix launches the configured player activity; the other two suffixes
		// show a toast instead. A non-numeric id makes Integer.parseInt throw
		// NumberFormatException.
		if(getAPP_NAME().endsWith("yuetv")){
			
			Intent intent = new Intent();
			intent.setClassName(mContext, settings.getVideoPlayerActivity());
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("game", gameinfo);
			intent.putExtras(mBundle);
			int contentType = 14;
			int feeFlag = 0;
			intent.putExtra("videoId", Integer.parseInt(id));
			intent.putExtra("videoType", contentType);

			intent.putExtra("feeFlag", feeFlag);
			// Passes the code from checkDownloadStatus, so the player receives the SDK's status
			// constants rather than raw manager codes.
			intent.putExtra("status", checkDownloadStatus(mContext, gameinfo));

			mContext.startActivity(intent);
		}
	    
		if(getAPP_NAME().endsWith("woshandong")){
			Toast.makeText(mContext, R.string.toast_no_video,
					Toast.LENGTH_LONG).show();
		}
		
		if(getAPP_NAME().endsWith("diyishiting")){
			Toast.makeText(mContext, R.string.toast_no_video,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 开始下载
	 * @param mContext
	 * @param gameInfo
	 */
	public void startDownload(Context mContext,GameInfo gameInfo){
		// -1 means nothing was enqueued, and then no map is touched. Otherwise the game is
		// recorded in all three application maps, keyed so a download id can be traced back to its
		// game.
		long downloadId = this.startDownloadRequest(mContext,gameInfo);
		if (downloadId != -1) {
			DownloadItem downloadItem = new DownloadItem();
			downloadItem.setDownloadId(downloadId);
			downloadItem.setId(gameInfo.getGameId());
			GameCenterApplication.downloadMap.put(gameInfo.getGameId(), downloadItem);
			GameCenterApplication.mapping.put(downloadId, gameInfo.getGameId());
			GameCenterApplication.downloadingMap.put(gameInfo.getGameId(), gameInfo.getGameId());
		}
	}
	
	/**
	 * 暂停下载
	 * @param mContext
	 * @param gameInfo
	 */
	public void pauseDownload(Context mContext,GameInfo gameInfo){
		// Each download method creates the shared manager on first use when it is still null.
		// Pause, resume and remove are addressed by game id, not download id.
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(mContext.getContentResolver(),
					mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
		}
		mDownloadManager.pauseDownload(gameInfo.getGameId());
	}
	
	/**
	 * 继续下载
	 * @param mContext
	 * @param gameInfo
	 */
	public void resumeDownload(Context mContext,GameInfo gameInfo){
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(mContext.getContentResolver(),
					mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
		}
		mDownloadManager.resumeDownload(gameInfo.getGameId());
	}
	
	/**
	 * 删除下载
	 * @param mContext
	 * @param gameInfo
	 */
	public void deleteDownload(Context mContext,GameInfo gameInfo){
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(mContext.getContentResolver(),
					mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
		}
		mDownloadManager.remove(gameInfo.getGameId());
		// mapping is keyed by download id, so drop the entries that point to this game
		GameCenterApplication.mapping.values().removeAll(Collections.singleton(gameInfo.getGameId()));
		GameCenterApplication.downloadMap.remove(gameInfo.getGameId());
		// Checking get() before remove() changes nothing, because remove on an absent key is
		// already a no-op.
		if (GameCenterApplication.downloadingMap.get(gameInfo.getGameId()) != null) {
			GameCenterApplication.downloadingMap.remove(gameInfo.getGameId());
		}
		
	}
	 
	public void pauseAllDownload(Context mContext){
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(mContext.getContentResolver(),
					mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
		}

		// Collects the values of downloadingMap; these equal the keys, because startDownload
		// stores each game id under itself.
		ArrayList<String> arraylist = new ArrayList<String>();
		for (Iterator<String> iter = GameCenterApplication.downloadingMap.keySet()
				.iterator(); iter.hasNext();) {
			arraylist.add(GameCenterApplication.downloadingMap.get(iter.next()));
		}
		// An empty map skips both the pause call and the notification clearing.
		if (!arraylist.isEmpty()) {
			String[] str = new String[arraylist.size()];
			mDownloadManager.pauseDownload(arraylist.toArray(str));

			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll clears every notification this app has posted, not only the download ones.
			notificationManager.cancelAll();
		}
	}
	
	/**
	 * These are the SDK's own status codes, returned by checkDownloadStatus and passed to the
	 * video player as "status".
	 */
	public static final int DOWNLOAD_FAILED = -1;
	public static final int DOWNLOAD_NOTFOUND = 0;
	public static final int DOWNLOAD_SUCCESSFUL = 1;
	public static final int DOWNLOAD_PENDING = 2;
	public static final int DOWNLOAD_RUNNING = 3;
	public static final int DOWNLOAD_PAUSED = 4;
	public static final int APK_ISINSTALLED = 5;
	
	/**
	 * Starts at DOWNLOAD_NOTFOUND when the game has no DownloadItem. A stored status that matches
	 * no case is returned unchanged. The installed check runs last and overrides everything: a
	 * paused download of an installed package reports APK_ISINSTALLED (5), not DOWNLOAD_PAUSED
	 * (4).
	 */
	public int checkDownloadStatus(Context mContext,GameInfo gameInfo){
		DownloadItem di = GameCenterApplication.downloadMap.get(gameInfo.getGameId());
		int status = DOWNLOAD_NOTFOUND;
		if (di != null) {
			status = di.getStatus();
			// map the download manager's status codes to the SDK's
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				status = DOWNLOAD_SUCCESSFUL;
				break;
			case DownloadManager.STATUS_FAILED:
				status = DOWNLOAD_FAILED;
				break;
			case DownloadManager.STATUS_PENDING:
				status = DOWNLOAD_PENDING;
				break;
			case DownloadManager.STATUS_PAUSED:
				status = DOWNLOAD_PAUSED;
				break;
			case DownloadManager.STATUS_RUNNING:
				status = DOWNLOAD_RUNNING;
				break;
			}
		}
		
		if (ApkUtils.checkAPP(mContext, gameInfo.getPackageName())) {
			status = APK_ISINSTALLED;
		}
		return status;
	}
	
	public void installGame(Context mContext,GameInfo gameInfo){
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(mContext.getContentResolver(),
					mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
		}
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		// Matches rows by game id, the same key startDownloadRequest sets on the request.
		baseQuery.setFilterByGameId(gameInfo.getGameId());

		Cursor cursor = mDownloadManager.query(baseQuery);

		int mLocalUriColumnId = cursor
				.getColumnIndexOrThrow("local_uri");
		String localUri = "";
		// If several rows match, the last row's local_uri wins. If none match, the empty string is
		// parsed and handed to ApkUtils.openFile.
		while (cursor.moveToNext()) {
			localUri = cursor.getString(mLocalUriColumnId);

		}
		cursor.close();
		ApkUtils.openFile(mContext, Uri.parse(localUri));

	}
	
	public void openGame(Context mContext, GameInfo gameInfo) {
		ApkUtils.openGame(mContext, gameInfo.getPackageName());
	}
	
	/**
	 * Returns -1 in two cases: when there is no external storage (a toast is shown), or when
	 * building or enqueuing the request throws. The file goes to the app's external files
	 * directory under "gamecenter_download", with an empty file name. The game id is stored on the
	 * request so later pause, resume, remove and query calls can find it.
	 */
	private long startDownloadRequest(Context mContext, GameInfo gameInfo) {
		long downloadId = -1;
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(mContext.getContentResolver(),
					mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);
		}
		if (!JPExternalOverFroyoUtils.hasExternalStorage()) {
			Toast.makeText(mContext, "外部存储空间不可用，请检查后再试", Toast.LENGTH_LONG)
					.show();
		}else{
			
			try {
				String url = gameInfo.getDownloadUrl();
				Uri strUri = Uri.parse(url);
				// 创建Request 对象
				DownloadManager.Request request = new DownloadManager.Request(strUri);
				request.setDestinationInExternalFilesDir(mContext.getApplicationContext(),
						"gamecenter_download", "");
				request.setGameId(gameInfo.getGameId());
				request.setDescription("下载中……");
				request.setTitle(gameInfo.getGameName());
				// 将request 对象放入下载管理器的队列中
				downloadId = mDownloadManager.enqueue(request);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return downloadId;
	}
	
	public static ArrayList<Long> downloadingList = new ArrayList<Long>();
	/**
	 * Shared by every download method. It is created on first use with access to all downloads
	 * enabled.
	 */
	private DownloadManager mDownloadManager;

}
