/*
 * Runs the launch splash: it records the launch time, starts the download service and, if the
 * device is online or a user is already stored, initialises the pay account, then fetches the
 * start and ad image URLs and auto-logs in. A Handler drives the flow through message codes 10
 * (fetch and log in), 100 (show a stored image) and 200 (open MainTabActivity). The show flag is
 * shared state: the first 100 shows the start image, the second the ad image, and a missing bitmap
 * skips ahead. While visible, the activity binds the download service and resumes paused or failed
 * downloads.
 */
package com.ng.activity.more;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.ng.activity.home.MainTabActivity;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.DownloadManager;
import com.ng.downloader.core.DownloadService;
import com.ng.downloader.core.Downloader;
import com.ng.superuser.Superuser;
import com.ng.util.Listener;
import com.ng.util.WelcomeAnimation;
import com.jalnefen.pms.controller.ClientController;
import com.jalnefen.pms.controller.SectionController;
import com.jalnefen.pms.core.pojo.ClientInfo;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.ql.activity.customtitle.ActActivity;
import org.ql.app.alert.AlertDialog;
import org.ql.utils.QLToastUtils;
import org.ql.utils.db.MapSQLiteHelper;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLNetworkTool;

import smc.ng.ydtv.a.R;

public class Welcome extends ActActivity {
	/**
	 * Launch timestamp; initWelcome measures elapsed time from it to pad how long the splash stays
	 * up.
	 */
	final long startTime = System.currentTimeMillis();
	private ImageView welcome;
	private View layout;
	private QLAsyncImage asyncImg;

	/**
	 * True until the start image stage is done; showAdImage and the last animation's end handler
	 * set it to false so the next pass reads the ad image URL.
	 */
	private boolean show = true;
	/**
	 * Latest client info from ClientController.last, handed to MainTabActivity; stays null if that
	 * request returned nothing.
	 */
	private ClientInfo clientInfo;
	/**
	 * Message 10 is posted by the pay-account callback, 100 by initWelcome or at the end of an
	 * image animation, 200 at the end of the ad image animation.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				initAdImage();
				initWelcome();
				break;
			case 100:
				showAdImage();
				break;
			case 200:
				showMainTab();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setScreen(-1, -4, -2);

		MapSQLiteHelper kv = new MapSQLiteHelper(this);
		kv.putLong("lastUseAppTime", System.currentTimeMillis());
		kv.close();

		asyncImg = new QLAsyncImage(this);
		asyncImg.setSampleSize(0);

		startService(new Intent(this, DownloadService.class));

		setContentView(R.layout.welcome);
		layout = findViewById(R.id.layout);
		welcome = (ImageView) findViewById(R.id.bg);

		// Blocks only when the device is offline and no account is stored; with a stored user the
		// flow continues so autoLogin can enter offline mode.
		if (!QLNetworkTool.isConnectInternet(this, false) && AccountManager.getInstance().getUserInfo() == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setTitle("温馨提示");
			alert.setMessage("联网失败，请更改网络配置。");
			alert.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					finish();
				}
			});
			alert.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		} else {
			// The callback ignores its status and always posts message 10, so fetching and login
			// start even when pay-account setup reports failure.
			Superuser.initPayAccount(this, new Listener<Boolean, Void>() {
				@Override
				public void onCallBack(Boolean status, Void reply) {
					mHandler.sendEmptyMessage(10);
				}
			});
		}
	}

	/**
	 * The two requests run independently; each saves its URL only on a usable reply, so a failed
	 * request leaves the previously saved URL for showAdImage to read.
	 */
	private void initAdImage() {
		ClientController.last(this, new Listener<Void, ClientInfo>() {
			@Override
			public void onCallBack(Void status, ClientInfo reply) {
				if (reply != null) {
					clientInfo = reply;
					MapSQLiteHelper sql = new MapSQLiteHelper(Welcome.this);
					sql.putString("start_image_url", clientInfo.getStartPicPath());
					sql.close();
					asyncImg.loadImage(clientInfo.getStartPicPath(), null);
				}
			}
		});
		SectionController.contentList(Welcome.this, 4030, 0, 20, 56, -1, null, null, null, null, -1, new Listener<Integer[], List<SectionContent>>() {
			@Override
			public void onCallBack(Integer[] status, List<SectionContent> reply) {
				// Only the first item is used, and only when its horizontal picture is non-empty.
				if (reply != null && !reply.isEmpty()) {
					SectionContent sc = reply.get(0);
					if (!TextUtils.isEmpty(sc.getHorizontalPic())) {
						MapSQLiteHelper sql = new MapSQLiteHelper(Welcome.this);
						sql.putString("ad_image_url", sc.getHorizontalPic());
						sql.close();
						asyncImg.loadImage(sc.getHorizontalPic(), null);
					}
				}
			}
		});
	}

	private void showMainTab() {
		Intent intent = new Intent(Welcome.this, MainTabActivity.class);
		intent.putExtra("ClitentInfo", clientInfo);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads the stored URL for the current stage and loads its bitmap; a null bitmap in the start
	 * stage retries once in the ad stage, and in the ad stage opens the main tab, so the recursion
	 * goes at most one level deep.
	 */
	private void showAdImage() {
		String key;
		if (show) {
			key = "start_image_url";
		} else {
			key = "ad_image_url";
		}
		MapSQLiteHelper sql = new MapSQLiteHelper(Welcome.this);
		final String url = sql.getString(key);
		sql.close();

		final Bitmap bitmap = asyncImg.loadImage(url, null);
		if (bitmap == null) {
			if (show) {
				show = false;
				showAdImage();
			} else {
				showMainTab();
			}
		} else {
			final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

			// Three chained animations on the layout: this one lasts one second and accelerates, a
			// zero-duration one follows, then the image is swapped and a decelerating one-second
			// animation runs; each starts from the previous one's onAnimationEnd.
			WelcomeAnimation animation = new WelcomeAnimation(welcome.getWidth() / 2, welcome.getHeight() / 2, 0, 90f, 0, 400f);
			animation.setDuration(1 * 1000);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator(3f));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation finished) {
					WelcomeAnimation animation = new WelcomeAnimation(welcome.getWidth() / 2, welcome.getHeight() / 2, 90f, -90f, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(0 * 1000);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The new image is set only here, between the outgoing and incoming
							// animations, so the swap happens off the visible transition.
							welcome.setImageDrawable(drawable);

							WelcomeAnimation animation2 = new WelcomeAnimation(welcome.getWidth() / 2, welcome.getHeight() / 2, -90f, 0, 400f, 0);
							animation2.setFillAfter(true);
							animation2.setInterpolator(new DecelerateInterpolator(3f));
							animation2.setDuration(1 * 1000);
							animation2.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// After the start image, wait two seconds and show the ad
									// image; after the ad image, wait two seconds and open the
									// main tab.
									if (show) {
										show = false;
										mHandler.sendEmptyMessageDelayed(100, 2000);
									} else {
										mHandler.sendEmptyMessageDelayed(200, 2000);
									}
								}
							});
							layout.startAnimation(animation2);
						}
					});
					layout.startAnimation(animation);
				}
			});
			layout.startAnimation(animation);
		}
	}

	private void initWelcome() {
		AccountManager.getInstance().autoLogin(Welcome.this, new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer status, UserInfo reply) {
				// Proceeds only on status -1 with a user; any other result shows a dialog whose
				// single button exits the app.
				if (status == -1 && reply != null) {

					if (!QLNetworkTool.isConnectInternet(Welcome.this, false)) {
						QLToastUtils.showToast(Welcome.this, "无法联网，进入离线模式。");
					}
					Public.initUserData(reply.getId());

					// Keep the welcome screen up for about two seconds in total
					long time = System.currentTimeMillis() - startTime;
					// Example: a login finishing 500 ms after launch gives a 1500 ms delay; one
					// finishing after 3000 ms gives a 100 ms delay.
					if (time > 2000) {
						time = 100;
					} else {
						time = 2000 - time;
					}
					if (time > 2000) {
						mHandler.sendEmptyMessage(100);
					} else {
						mHandler.sendEmptyMessageDelayed(100, time);
					}
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(Welcome.this);
					alert.setCancelable(false);
					alert.setTitle("温馨提示");
					alert.setMessage("网络连接失败，请稍后再试！");
					alert.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					alert.show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On connect, every download task in the paused or failed state is resumed and other states
	 * are left alone; the binding exists only between onStart and onStop.
	 */
	private final ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			QLLog.i(tag, "Service disconnected!");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			QLLog.i(tag, "Service connected!");
			DownloadManager downloadMgr = ((DownloadService.DownloadBinder) service).getDownloadManager4Flow();
			ArrayList<Downloader> taskList = downloadMgr.getResourceList();
			if (taskList != null && !taskList.isEmpty()) {
				for (Downloader info : taskList) {
					switch (info.getState()) {
					case Downloader.STATE_PAUSED:
					case Downloader.STATE_FAILED:
						downloadMgr.resumeResourceDownload(info);
						break;
					}
				}
			}
		}
	};

	@Override
	protected void onStart() {
		// Bound here and unbound in onStop, so each visible period holds exactly one binding to
		// the download service.
		bindService(new Intent(this, DownloadService.class), serviceConn, BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unbindService(serviceConn);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops pending delayed 100 and 200 messages so they cannot show images or start
		// MainTabActivity after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		asyncImg.release();
		super.onDestroy();
	}
}
