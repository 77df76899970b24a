/*
 * Hosts five tab screens in a TabHost backed by a LocalActivityManager, and starts app-wide
 * services on creation: feedback and update checks, analytics error capture, push, and hourly
 * location lookups saved through Public. A button click resets all five button backgrounds,
 * highlights the chosen one, and posts a delayed message whose what value is a tab index; the
 * handler then switches tabs. Pause and resume are forwarded to the local activity manager so the
 * embedded tab activities follow the host. Picker results become a saved JPEG or an UploadInfo
 * with a video thumbnail, which are handed to ShearSite. doFinish plays a closing animation whose
 * end ends the process.
 */
package com.ng.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ng.ClientUpdate;
import com.ng.activity.home.tv.TVParentSectionActivity;
import com.ng.activity.more.ShearSite;
import com.ng.activity.my.MyActivity;
import com.ng.data.Public;
import com.ng.upload.core.UploadInfo;
import com.ng.util.AppDialog;
import com.jalnefen.pms.core.pojo.ClientInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ql.utils.QLFileUtil;

import smc.ng.ydtv.a.R;

@SuppressLint("HandlerLeak")
public class MainTabActivity extends Activity implements View.OnClickListener {

	private TabHost mHost;
	private LocalActivityManager lam;
	/**
	 * Tab count; the indicator line's width is the screen width divided by this, e.g. 1080 / 5 =
	 * 216 pixels.
	 */
	private final int tatalCount = 5;
	public Button btnRecommend, btnMore, btnLive, btnNews, btnChanel;
	private ImageView moveLine;
	private int moveWidth = 0;
	private LocationClient locationClient;
	/**
	 * Set true only as the last step of onCreate and read through isCanBack.
	 */
	private boolean canBack = false;

	private void move(int tn) {

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// umeng`s
		UMFeedbackService.enableNewReplyNotification(MainTabActivity.this,
				NotificationType.AlertDialog);
		UMFeedbackService.setGoBackButtonVisible();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(MainTabActivity.this);
		MobclickAgent.onError(this);

		JPushInterface.init(getApplicationContext());

		getLocation();

		initTVOffAnimation(this);

		setContentView(R.layout.activity_home_main);
		mHost = (TabHost) findViewById(android.R.id.tabhost);
		// dispatchCreate runs before init because init calls mHost.setup(lam), which tabs with
		// Intent content need before addTab.
		lam = new LocalActivityManager(this, false);
		lam.dispatchCreate(savedInstanceState);
		init();

		// The extra is read under the key "ClitentInfo" as spelled; getSerializableExtra gives
		// null when it is absent.
		ClientUpdate.checkClientUpdate(this,
				(ClientInfo) getIntent().getSerializableExtra("ClitentInfo"),
				null);

		canBack = true;

	}

	private void init() {
		// initView has to run first: the rest of init uses btnRecommend and moveLine.
		initView();
		mHost.setup(lam);

		// The order of these addTab calls fixes the index that setCurrentTab(msg.what) selects: 0
		// RecommendActivity, 1 TVParentSectionActivity, 2 ChannelActivity, 3 NewsActivity, 4
		// MyActivity.
		mHost.addTab(mHost.newTabSpec("Tab1").setIndicator("Tab1")
				.setContent(new Intent(this, RecommendActivity.class)));
		mHost.addTab(mHost.newTabSpec("Tab2").setIndicator("Tab2")
				.setContent(new Intent(this, TVParentSectionActivity.class)));

		mHost.addTab(mHost.newTabSpec("Tab3").setIndicator("Tab3")
				.setContent(new Intent(this, ChannelActivity.class)));
		mHost.addTab(mHost.newTabSpec("Tab4").setIndicator("Tab4")
				.setContent(new Intent(this, NewsActivity.class)));
		mHost.addTab(mHost.newTabSpec("Tab5").setIndicator("Tab5")
				.setContent(new Intent(this, MyActivity.class)));

		mHost.setOnTabChangedListener(onTabChangedListener);

		// default
		btnRecommend.setBackgroundResource(R.drawable.btn_recomment_pressed);

		int w = getWindowManager().getDefaultDisplay().getWidth();

		moveWidth = w / tatalCount;

		ViewGroup.LayoutParams pr = moveLine.getLayoutParams();
		pr.width = moveWidth;
	}

	private void initView() {
		moveLine = (ImageView) findViewById(R.id.moveLine);
		moveLine.setVisibility(View.INVISIBLE);

		btnRecommend = (Button) findViewById(R.id.btn_recommend);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnLive = (Button) findViewById(R.id.btn_live);
		btnNews = (Button) findViewById(R.id.btn_news);
		btnChanel = (Button) findViewById(R.id.btn_chanel);

		btnRecommend.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnLive.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnChanel.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		// isFinishing tells the local manager whether its embedded activities are pausing for
		// good.
		lam.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	public void onResume() {
		lam.dispatchResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every case follows the same steps: clear all highlights, highlight one button, then post
		// the tab switch 50 ms later through handler instead of switching inline.
		switch (v.getId()) {

		case R.id.btn_recommend:
			resetBtn();
			btnRecommend.setBackgroundResource(R.drawable.btn_recomment_pressed);
			handler.sendEmptyMessageDelayed(0, 50);
			move(0);
			break;
		case R.id.btn_live:
			resetBtn();
			btnLive.setBackgroundResource(R.drawable.btn_live_pressed);
			handler.sendEmptyMessageDelayed(1, 50);
			move(1);
			break;
		case R.id.btn_news:
			resetBtn();
			btnNews.setBackgroundResource(R.drawable.btn_news_pressed);
			handler.sendEmptyMessageDelayed(2, 50);
			move(2);
			break;
		case R.id.btn_chanel:
			resetBtn();
			btnChanel.setBackgroundResource(R.drawable.btn_chanel_pressed);
			handler.sendEmptyMessageDelayed(3, 50);
			move(3);
			break;
		case R.id.btn_more:
			resetBtn();
			btnMore.setBackgroundResource(R.drawable.btn_setting_pressed);
			handler.sendEmptyMessageDelayed(4, 50);
			move(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Lets another screen select tab index 1 in the same way the live button does.
	 */
	public void TVMore() {
		resetBtn();
		btnLive.setBackgroundResource(R.drawable.btn_live_pressed);
		handler.sendEmptyMessageDelayed(1, 50);
		move(1);
	}

	private void resetBtn() {
		btnRecommend.setBackgroundResource(R.drawable.btn_recommend_default);
		btnMore.setBackgroundResource(R.drawable.btn_setting_default);
		btnLive.setBackgroundResource(R.drawable.btn_live_default);
		btnNews.setBackgroundResource(R.drawable.btn_news_default);
		btnChanel.setBackgroundResource(R.drawable.btn_chanel_default);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the tab index (0 to 4) posted by onClick or TVMore.
			mHost.setCurrentTab(msg.what);
		}
	};

	private TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onTabChanged(String tabId) {
			// Only Tab1, Tab2 and Tab5 cycle the local activities through pause and resume on
			// selection; Tab3 and Tab4 switch without it.
			if (tabId.equals("Tab1")) {
				lam.dispatchPause(isFinishing());
				lam.dispatchResume();
			} else if (tabId.equals("Tab2")) {
				lam.dispatchPause(isFinishing());
				lam.dispatchResume();
			} else if (tabId.equals("Tab5")) {
				lam.dispatchPause(isFinishing());
				lam.dispatchResume();
			}
		}
	};

	private Animation mTVOffAnimation;

	/**
	 * The animation loaded here is started by doFinish. Both branches of its end listener finish
	 * the activity, kill this process and call System.exit. They differ only in the
	 * ActivityManager call: restartPackage below API 8, killBackgroundProcesses from 8 on.
	 */
	private void initTVOffAnimation(final Context context) {
		mTVOffAnimation = AnimationUtils
				.loadAnimation(this, R.anim.tv_off);
		mTVOffAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (Build.VERSION.SDK_INT < 8) {
					MainTabActivity.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					ActivityManager localActivityManager = (ActivityManager) context
							.getSystemService("activity");
					localActivityManager.restartPackage(context
							.getPackageName());
					System.exit(0);
				} else {
					MainTabActivity.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					ActivityManager localActivityManager = (ActivityManager) context
							.getSystemService("activity");
					localActivityManager.killBackgroundProcesses(context
							.getPackageName());
					System.exit(0);
				}
			}
		});
	}

	/**
	 * Hides the main content and plays the closing animation on tv_close; the process ends when
	 * the animation ends.
	 */
	public void doFinish() {
		findViewById(R.id.ly_content).setVisibility(View.GONE);
		findViewById(R.id.tv_close).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_close).startAnimation(mTVOffAnimation);
	}

	public boolean isCanBack() {
		return canBack;
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id yields the same AppDialog.
		return new AppDialog(this, false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UploadInfo info = null;
		// Request codes: REQUEST_CODE_2_VIDEO brings a media URI in data, REQUEST_CODE_2_LOCALVIDEO
		// brings a video row "id" extra, and REQUEST_CODE_2_IMAGE brings a bitmap in the "data"
		// extra. Each branch needs data to be non-null.
		if ((resultCode == RESULT_OK) && (requestCode == BaseHomeTabActivity.REQUEST_CODE_2_VIDEO)
				&& (data.getData() != null)) {
			info = initUploadInfo(data.getData());
			if (info != null) {

				Intent intent = new Intent();
				intent.setClass(this, ShearSite.class);
				intent.putExtra(ShearSite.EXTRA_TYPE, ShearSite.TYPE_SHARE_CONTENT_AND_VIDEO);
				intent.putExtra("info", info);
				intent.putExtra("content", "");
				startActivity(intent);

			}
		} else if ((resultCode == RESULT_OK) && (requestCode == BaseHomeTabActivity.REQUEST_CODE_2_LOCALVIDEO)) {

			// 0 is the default when the "id" extra is absent, so the lookup is skipped.
			long id = data.getLongExtra("id", 0);
			if (id != 0) {
				info = initUploadInfo(id);
				if (info != null) {

					Intent intent;
					intent = new Intent();
					intent.setClass(this, ShearSite.class);
					intent.putExtra(ShearSite.EXTRA_TYPE, ShearSite.TYPE_SHARE_CONTENT_AND_VIDEO);
					intent.putExtra("info", info);
					intent.putExtra("content", "");
					startActivity(intent);

				}
			}

		} else if ((resultCode == RESULT_OK) && (requestCode == BaseHomeTabActivity.REQUEST_CODE_2_IMAGE)) {
			String path = null;
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bm = (Bitmap) extras.get("data");
				try {
					// The photo's file name is the current time to the second plus ".jpg".
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.getDefault());
					String time = sdf.format(new Date());
					time += ".jpg";
					File file = new File(
							Environment.getExternalStorageDirectory(),
							"/DCIM/tiyuhiu/" + time);
					// mkdirs creates any missing folders on the path before the stream opens.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					path = file.getAbsolutePath();

					FileOutputStream fOut = new FileOutputStream(path);
					// Saved as JPEG at quality 100.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
					path = null;
				}
			}
			// Missing extras or a failed write leave path null and skip opening ShearSite.
			if (!TextUtils.isEmpty(path)) {
				Intent intent = new Intent();
				intent.setClass(this, ShearSite.class);
				intent.putExtra(ShearSite.EXTRA_TYPE, ShearSite.TYPE_SHARE_CONTENT_AND_IMAGE);
				intent.putExtra("path", path);
				intent.putExtra("content", "视频上传");
				startActivity(intent);

			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Reads the display name and file path of the picked media, makes a thumbnail through
	 * ceratebitmap, and builds UploadInfo only if that thumbnail was written; otherwise it returns
	 * null and onActivityResult opens nothing.
	 */
	private UploadInfo initUploadInfo(Uri uri) {
		UploadInfo info = null;
		String[] proj = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Video.Media.DURATION };
		ContentResolver cr = this.getContentResolver();
		Cursor c = cr.query(uri, proj, null, null, null);
		// The cursor is assumed to have at least one row.
		if (c == null) {
			return info;
		}
		c.moveToFirst();
		String title = c.getString(c
				.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
		String path = c
				.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
		c.close();

		// The video and thumbnail upload names share one millisecond timestamp and keep their own
		// extensions, so a .mp4 and its .png differ only after the dot.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
				Locale.getDefault());
		String time = sdf.format(new Date());
		String imgcreate = ceratebitmap(path);
		if (!TextUtils.isEmpty(imgcreate)) {
			info = new UploadInfo();
			info.setTitle(title);
			info.setLocalVideoFilePath(path);
			info.setLocalImageFilePath(imgcreate);
			String videoName = time + "."
					+ QLFileUtil.getFileExtension(new File(path));
			info.setVideoFileName(videoName);

			String imageName = time + "."
					+ QLFileUtil.getFileExtension(new File(imgcreate));
			info.setImageFileName(imageName);
			info.setUploadDirectoyPath("video");

		}
		return info;
	}

	/**
	 * Gives the same result as the Uri overload, but finds the video by its _ID in the external
	 * video store, and closes the cursor whenever the query returned one.
	 */
	private UploadInfo initUploadInfo(long id) {
		UploadInfo info = null;
		ContentResolver mResolver = getContentResolver();
		// id is a long, so the selection is a plain numeric comparison on _ID.
		String selection = MediaStore.Video.VideoColumns._ID + "=" + id;
		Cursor c = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, selection, null, null);
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			String title = c
					.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
			String path = c
					.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
					Locale.getDefault());
			String time = sdf.format(new Date());
			String imgcreate = ceratebitmap(path);
			if (!TextUtils.isEmpty(imgcreate)) {
				info = new UploadInfo();
				info.setTitle(title);
				info.setLocalVideoFilePath(path);
				info.setLocalImageFilePath(imgcreate);
				String videoName = time + "."
						+ QLFileUtil.getFileExtension(new File(path));
				info.setVideoFileName(videoName);

				String imageName = time + "."
						+ QLFileUtil.getFileExtension(new File(imgcreate));
				info.setImageFileName(imageName);
				info.setUploadDirectoyPath("video");

			}
		}

		if (c != null)
			c.close();
		return info;
	}

	/**
	 * Takes a MINI_KIND frame of the video, scales it to 320x240, saves it as PNG under thumb/ in
	 * the app's sdcard folder and returns the absolute path; returns null when no frame is
	 * produced or the write throws.
	 */
	private String ceratebitmap(String videoPath) {
		String path = null;
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND), 320, 240);
		if (bitmap != null) {
			try {
				SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				String time = sd.format(new Date());
				time += ".png";
				File file = new File(Public.getAppSdcardPath(), "thumb/" + time);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				// PNG is lossless, so Android ignores the quality value 40.
				bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
				bos.flush();
				bos.close();
				// path is set only after the stream has closed, so a write that throws leaves
				// null.
				path = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	private void getLocation() {

		LocationClientOption option = new LocationClientOption();
		// Battery-saving mode with a 3,600,000 ms (one hour) scan span; the address is requested
		// because each fix is read for city and district.
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setIsNeedAddress(true);
		option.setScanSpan(3600000);
		option.setProdName(getResources().getString(R.string.prod_name));
		locationClient = new LocationClient(getApplicationContext());
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each fix overwrites the city and district kept by Public.
				Public.setLocation(MainTabActivity.this, location.getCity(),
						location.getDistrict());
			}
		});
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates started in onCreate.
		locationClient.stop();
		super.onDestroy();
	}
}
