/*
 * Drives the compact playback bar. It wires the play, player-switch and clarity buttons and the
 * seek bar to the IMediaPlayer and IController given to onCreate, and animates the bar in and out.
 * A main-thread Handler carries three messages: MSG_SHOW redraws the bar, MSG_HIDE hides it after
 * a delay that each show call resets, and MSG_SHOW_PROGRESS repaints the time every 300 ms. In
 * rebroadcast mode a Timer task advances the static second counter, and seeking or resuming
 * rewrites the begin= timestamp in the URL and restarts the player on it. onCreate must be called
 * before the seek bar is touched.
 */
package com.ng.activity.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.data.adapter.ClarityAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ql.utils.QLStringUtils;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;

import smc.ng.ydtv.a.R;

public class BcMiniMediaController extends BaseMediaController {

	/**
	 * Default hide delay in milliseconds, so the bar disappears 3 s after show(DEFAULT_SHOWLENG,
	 * …).
	 */
	public static final int DEFAULT_SHOWLENG = 3000;
	public static final int MSG_SHOW = 1;
	public static final int MSG_HIDE = 2;
	public static final int MSG_SHOW_PROGRESS = 3;
	/** 声音管理器 **/
	private AudioManager mAM;
	private View controllerView;
	private Context context;
	private int layout;
	private ProgressBar mProgress;
	private TextView mEndTime;
	private TextView mCurrentTime;
	private boolean userSeeking;

	public ImageButton btnPlay;
	public ImageButton btnClarityScreen;
	public ImageButton btnSwithPlayer;
	private TextView tvTime;

	// animation
	private Animation media_control_alpha_out;
	private Animation media_control_alpha_in;
	private Animation media_control_translate_out;
	private Animation media_control_translate_in;
	private Animation playerLoaddin;

	private IController controller;
	private IMediaPlayer player;
	private Handler handler;
	private boolean enabledSeekBar = true;
	private boolean isRebroadcast = false;

	private boolean isFirst = false;
	/**
	 * Start offset in seconds, added to the seek position before it is formatted as HH:mm:ss; it
	 * stays -1 until the first show call sets it.
	 */
	private long startSec = -1;
	private String endTime = null;
	private int videoId = 1;
	private String newUrl = null;
	private String url;
	private MyTimerTask mTimerTask;
	private Timer mTimer;
	/**
	 * Elapsed seconds of rebroadcast playback, static and so shared by every instance; the timer
	 * task, the seek listener and newPositionPlay all read or write it.
	 */
	public static int second = 0;

	/**
	 * Listener fields are initialized before this body runs, so initView can attach them. The
	 * Timer is created once here and reused for each rebroadcast timer task.
	 */
	public BcMiniMediaController(Context context, View controllerView, SurfaceView surfaceView) {
		this.context = context;
		this.controllerView = controllerView;
		initHandler();
		initView();
		mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		initAnimation();
		mTimer = new Timer();
	}

	/**
	 * 回看更改Url
	 * */
	private void newPositionPlay() {
		QLLog.e("BcMiniMediaController", "newPositionPlay url is " + url);
		// Takes the timestamp between begin= (6 characters) and the first & after it; the parsed
		// time is then shifted by second seconds, so second = 90 moves it 90 000 ms later.
		int startIndex1 = url.indexOf("begin=");
		String start = url.substring(startIndex1 + 6, url.substring(startIndex1).indexOf("&") + startIndex1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		try {
			Date d = sdf.parse(start);
			Date newStart = new Date(d.getTime() + second * 1000);
			QLLog.e("index", newStart.getTime() + "");
			// Splices the new timestamp over exactly as many characters as the pattern has (19)
			// and keeps the rest of the URL; if parsing fails, newUrl keeps its earlier value.
			newUrl = url.substring(0, startIndex1 + 6) + sdf.format(newStart)
					+ url.substring(startIndex1 + 6 + "yyyy-MM-dd-HH:mm:ss".length());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		QLLog.e("url", newUrl);
		// Stops, resets, reloads and starts the player in this order, passing content type 4 with
		// the rebuilt URL, and shows the loading view while it prepares.
		player.stop();
		player.reset();
		player.setDataSource(newUrl, videoId, 4);
		player.prepareAsync();
		showPlayerLoadding(true);
		player.start();
		btnPlay.setImageResource(R.drawable.mediacontroller_pause_button);
	}

	private void initAnimation() {

		media_control_alpha_out = AnimationUtils.loadAnimation(context, R.anim.media_control_alpha_out);

		// Only the fade-out makes the bar invisible, and only once the fade has finished.
		media_control_alpha_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				controllerView.setVisibility(View.INVISIBLE);
			}
		});

		media_control_alpha_in = AnimationUtils.loadAnimation(context, R.anim.media_control_alpha_in);

		media_control_translate_out = AnimationUtils.loadAnimation(context, R.anim.media_control_translate_out);
		media_control_translate_in = AnimationUtils.loadAnimation(context, R.anim.media_control_translate_in);
		playerLoaddin = AnimationUtils.loadAnimation(context, R.anim.player_loading);
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator runs the loading animation at a constant rate.
		playerLoaddin.setInterpolator(lir);
	}

	/**
	 * @param show
	 *            true显示加载动画，false隐藏加载动画
	 */
	public void showPlayerLoadding(boolean show) {
		if (show) {
			controllerView.findViewById(R.id.loading_view_mini).setVisibility(View.VISIBLE);
			controllerView.findViewById(R.id.loading_view_mini).startAnimation(playerLoaddin);
			// Both branches push the hide delay to 30 000 000 ms (about 8.3 hours), which keeps
			// the bar up until another show or hide call changes it.
			show(30000000, false, "showPlayerLoadding");
		} else {
			controllerView.findViewById(R.id.loading_view_mini).clearAnimation();
			controllerView.findViewById(R.id.loading_view_mini).setVisibility(View.GONE);
			show(30000000, false, "showPlayerLoadding");
		}
	}

	public void onCreate(IMediaPlayer player, IController controller) {
		this.controller = controller;
		this.player = player;
	}

	private void initView() {
		btnPlay = (ImageButton) controllerView.findViewById(R.id.mini_mediacontroller_play_pause);
		btnSwithPlayer = (ImageButton) controllerView.findViewById(R.id.mini_mediacontroller_switch_player);
		btnClarityScreen = (ImageButton) controllerView.findViewById(R.id.mini_mediacontroller_clarity);

		btnPlay.setOnClickListener(mButtonListener);
		btnSwithPlayer.setOnClickListener(mButtonListener);
		btnClarityScreen.setOnClickListener(mButtonListener);

		mProgress = (ProgressBar) controllerView.findViewById(R.id.mediacontroller_seekbar);
		if (mProgress != null) {
			// The seek listener is attached only when the layout's progress view is a SeekBar.
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
		}
		mEndTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_total);
		mCurrentTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_current);
		tvTime = (TextView) controllerView.findViewById(R.id.showTvTime_mini);
	}

	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (controller != null) {
				switch (v.getId()) {
				case R.id.mini_mediacontroller_play_pause:
					/** 检测视频是否正在播放 **/
					if (player != null && player.isPlaying()) {
						controller.onPlayButtonClick(v);
					} else {
						if (url != null) {
							if (isRebroadcast) {
								newPositionPlay();
							} else {
								controller.onPlayButtonClick(v);
							}
						} else {
							controller.onPlayButtonClick(v);
						}
					}
					return;
				case R.id.mini_mediacontroller_switch_player:
					controller.onSwitchPlayerButtonClick(v);
					// Copies the current progress into BcMediaController.second, but only once the
					// player is prepared.
					if (player.isPrepared()) {
						BcMediaController.second = mProgress.getProgress();
					}
					break;
				case R.id.mini_mediacontroller_clarity:

					// Fewer than two entries shows a toast instead of the menu; a null list
					// reaches popAwindow, which returns at once. The 300 000 ms delay keeps the
					// bar up while the menu is open.
					if (resources != null && resources.size() < 2) {
						QLToastUtils.showToast(context, "没有可选的清晰度");
					} else {
						popAwindow(v);
					}
					show(300000, false, "clarityButtonListener");
					return;

				}
				// Only the switch-player case reaches this line; the play and clarity cases return
				// after setting their own delays.
				show(DEFAULT_SHOWLENG, false, "mButtonListener");
			}
		}

	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Starting a drag keeps the bar up for 3 000 000 ms and sets userSeeking, so the
			// repaint loop and the timer task stop overwriting the thumb position.
			player.start();
			show(3000000, false, "OnSeekBarChangeListener");
			if (tvTime != null) {
				tvTime.setText(mCurrentTime.getText());
				tvTime.setVisibility(View.VISIBLE);
			}
			userSeeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Example: startSec 86 000 plus progress 1 000 gives 87 000, which is above 86 400,
			// wraps to 600 and is shown as 00:10:00.
			long Sec = startSec + progress;
			if (Sec > 60 * 60 * 24) {
				Sec = Sec - 60 * 60 * 24;
			}
			mCurrentTime.setText(String.format("%02d", (Sec) / 3600) + ":"
					+ String.format("%02d", (Sec) % 3600 / 60) + ":" + String.format("%02d", (Sec) % 60));
			mEndTime.setText(endTime);
			if (tvTime != null) {
				tvTime.setText(mCurrentTime.getText());
			}

		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Releasing the thumb stores its position as second, restarts playback at that offset
			// and returns to the 3 s hide delay.
			second = bar.getProgress();
			newPositionPlay();
			show(DEFAULT_SHOWLENG, false, "OnSeekBarChangeListener");
			if (tvTime != null) {
				tvTime.setText(mCurrentTime.getText());
				tvTime.setVisibility(View.GONE);
			}
			userSeeking = false;
		}
	};

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW:
					show(true, isRebroadcast, startSec, endTime, videoId, url, isFirst);
					break;
				case MSG_HIDE:
					hide(false);
					break;
				case MSG_SHOW_PROGRESS:

					// Repaints only when no drag is in progress, seeking is enabled and the player
					// is prepared. The message re-posts itself every 300 ms until hideProgress
					// removes it.
					if (!userSeeking) {
						if (enabledSeekBar && (player != null) && player.isPrepared()) {
							mProgress.setProgress(second);
							mCurrentTime.setText(String.format("%02d", (startSec + second) / 3600) + ":"
									+ String.format("%02d", (startSec + second) % 3600 / 60) + ":"
									+ String.format("%02d", (startSec + second) % 60));
							mEndTime.setText(endTime);
						}
					}
					sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 300);
					break;
				}
			}
		};
	}

	public boolean isShowing() {
		return controllerView.getVisibility() == View.VISIBLE;
	}

	public void updateBtnClarityScreen() {
		if (adapter != null) {
			if (resources != null && resources.size() >= 1) {
				// Maps the name at the adapter's selected position to a button image; a name other
				// than the four listed leaves the image unchanged.
				String name = resources.get(adapter.getSelectPosition()).get("name");
				if (name.equals("高清")) {
					btnClarityScreen.setImageResource(R.drawable.mediacontrollor_clarity_gq_mini_button);
				} else if (name.equals("标清")) {
					btnClarityScreen.setImageResource(R.drawable.mediacontrollor_clarity_bq_mini_button);
				} else if (name.equals("流畅")) {
					btnClarityScreen.setImageResource(R.drawable.mediacontrollor_clarity_lc_mini_button);
				} else if (name.equals("超清")) {
					btnClarityScreen.setImageResource(R.drawable.mediacontrollor_clarity_cq_mini_button);
				}
			}
		}

	}

	/**
	 * @param animat
	 *            是否播放动画
	 * @param startSec
	 *            起始时间
	 * @param endTime
	 *            结束时间
	 * */
	public void show(boolean animat, boolean isRebroadcast, long startSec, String endTime, int videoId, String url,
			boolean isFirst) {
		// Stores every argument as state that MSG_SHOW and show(int, …) replay later.
		this.isRebroadcast = isRebroadcast;
		this.startSec = startSec;
		this.endTime = endTime;
		this.videoId = videoId;
		this.isFirst = isFirst;
		this.url = url;

		if (controllerView.getVisibility() != View.VISIBLE) {
			controllerView.setVisibility(View.VISIBLE);

			if (animat) {
				controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_in);
				controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_in);
			}

		}
		if (player != null) {
			if (enabledSeekBar) {

				showProgress();

				// On the first show of a rebroadcast, the bar spans 7200 seconds (two hours) and
				// second goes back to 0. Any old timer task is cancelled before a new one starts,
				// ticking once at once and then every 1000 ms.
				if (isRebroadcast && isFirst) {

					mEndTime.setText(endTime);
					mCurrentTime.setText(String.format("%02d", (startSec) / 3600) + ":"
							+ String.format("%02d", (startSec) % 3600 / 60) + ":"
							+ String.format("%02d", (startSec) % 60));
					mProgress.setMax(2 * 60 * 60);
					second = 0;
					mProgress.setProgress(0);
					if (mTimer != null) {
						if (mTimerTask != null) {
							mTimerTask.cancel();
						}
					}
					mTimerTask = new MyTimerTask();
					mTimer.schedule(mTimerTask, 0, 1000);
				}
			} else {

				// With seeking disabled, the progress and both time labels are set to zero and the
				// timer task stops.
				mProgress.setProgress(0);
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				mEndTime.setText(QLStringUtils.generateTime(0));
				mCurrentTime.setText(QLStringUtils.generateTime(0));
			}

			updateBtnClarityScreen();
		}
	}

	/**
	 * @param seconds
	 *            延迟隐藏的毫秒数
	 * */
	public void show(int seconds, boolean animation, String from) {
		// Clears isFirst so this path never restarts the rebroadcast timer; any pending hide is
		// replaced by one after the given delay.
		isFirst = false;
		show(animation, isRebroadcast, startSec, endTime, videoId, url, false);
		QLLog.e("hide delayed -->" + seconds / 1000 + "s" + "   call at" + from);
		handler.removeMessages(MSG_HIDE);
		handler.sendEmptyMessageDelayed(MSG_HIDE, seconds);
	}

	/** 隐藏清晰度菜单 **/
	public void hidePopwind() {
		if (window != null) {
			if (window.isShowing()) {
				window.dismiss();
			}
		}
	}

	public void hide(boolean force) {
		// The clarity menu is always dismissed, even when the bar itself stays.
		if (window != null) {
			if (window.isShowing()) {
				window.dismiss();
			}
		}
		if (player != null) {

			// Hides only while playing and prepared, or when forced; otherwise it checks again in
			// 9000 ms, so the bar stays up during pauses and loading.
			if ((player.isPlaying() && player.isPrepared()) || force) {
				hideProgress();
				controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_out);
				controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_out);
			} else {
				handler.sendEmptyMessageDelayed(MSG_HIDE, 9000);
			}

		}
	}

	public void hide() {
		// Drops any pending hide retry before forcing the hide.
		handler.removeMessages(MSG_HIDE);
		hide(true);
	}

	private void showProgress() {
		// Removing the message first ensures only one repaint loop runs.
		handler.removeMessages(MSG_SHOW_PROGRESS);
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

	}

	private void hideProgress() {
		handler.removeMessages(MSG_SHOW_PROGRESS);
	}

	public void destroy() {
		hide();
	}

	public void stopTimer() {
		// A cancelled Timer rejects new tasks, so after this a first rebroadcast show cannot
		// schedule its counter.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	private List<Map<String, String>> resources;

	public void setClarityResources(List<Map<String, String>> resources) {
		this.resources = resources;
		// The adapter is static, so it is created once and shared; each call replaces its data.
		if (adapter == null) {
			adapter = new ClarityAdapter(context);
		}
		adapter.setData(resources);
		adapter.notifyDataSetChanged();
	}

	/** 选择清晰的监听 **/
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			window.dismiss();
			adapter.setSelectPosition(position);
			adapter.notifyDataSetChanged();

			// Replays from the chosen entry's "url" value with -1 as the second argument, after
			// marking that row selected.
			controller.rePlay(resources.get(position).get("url"), -1);

			updateBtnClarityScreen();
		}
	};

	private PopupWindow window;
	View popupView;

	/** 弹出清晰度列表 **/
	private void popAwindow(View parent) {
		if (resources == null) {
			return;
		}
		// The popup is built once and reused; later calls only refresh its background, focus and
		// position.
		if (window == null) {

			LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = factory.inflate(R.layout.popupwindow, null);

			GridView list = (GridView) popupView.findViewById(R.id.lv);
			list.setNumColumns(1);
			if (adapter == null) {
				adapter = new ClarityAdapter(context);
				adapter.setData(resources);
			}
			list.setAdapter(adapter);

			list.setFocusableInTouchMode(true);
			list.setFocusable(true);

			list.setOnItemClickListener(listClickListener);

			window = new PopupWindow(popupView, context.getResources().getDimensionPixelOffset(
					R.dimen.mini_popupwindow_width), context.getResources().getDimensionPixelOffset(
					R.dimen.mini_popupwindow_height));
		}
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_bg));

		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// 刷新状态 
		window.update();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Centers the popup above the anchor. An anchor at x = 500 with width 60 and a 200 px
		// popup gives x = 500 - 100 + 30 = 430; y is the anchor top minus the popup height.
		window.showAtLocation(
				parent,
				Gravity.NO_GRAVITY,
				location[0] - window.getWidth() / 2 + parent.getWidth() / 2,
				location[1] - window.getHeight());
	}

	public void enabledSeekBar(boolean enabled) {
		mProgress.setEnabled(enabled);
		enabledSeekBar = enabled;
	}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread. It adds one second per tick while in rebroadcast mode,
			// playing and not seeking, and caps the count at 7200.
			if (!userSeeking && isRebroadcast) {
				if (player.isPlaying()) {
					mProgress.setProgress(second < 7200 ? ++second : 7200);
				}
			}
		}
	}
}
