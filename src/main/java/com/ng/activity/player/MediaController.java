/*
 * Drives a video player's overlay controls. It binds the buttons, a 0–1000 progress seek bar, a
 * 0–100 volume bar, a clock, a battery gauge and a quality popup found in the given view, forwards
 * user actions to an IController, and reads position and state from an IMediaPlayer. A Handler
 * acts as the timer: MSG_SHOW_PROGRESS refreshes the clock and progress every 500 ms, and MSG_HIDE
 * hides the overlay after a delay that each show(int, boolean) resets. onCreate supplies the
 * player and controller and registers a battery receiver, which destroy unregisters.
 */
package com.ng.activity.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ql.utils.QLStringUtils;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;

import smc.ng.ydtv.a.R;

/**
 * The lint warning is silenced for the anonymous Handler created in initHandler, which keeps a
 * reference to this instance while its messages are queued.
 */
@SuppressLint("HandlerLeak")
public class MediaController extends BaseMediaController {
	
    /**
     * Default auto-hide delay in milliseconds, used after most interactions and when loading ends.
     */
    public static final int DEFAULT_SHOWLENG = 3000;
	public static int second = 0;
	public static final int MSG_SHOW = 1;
	public static final int MSG_HIDE = 2;
	public static final int MSG_SHOW_PROGRESS = 3;
	private final AudioManager mAudioManager;
	private Handler handler;

	public TextView mCurrentTime,mEndTime;

	private TextView mInfoView;//中间显示的信息
	
	
	public ImageButton btnPlay;
	public View btnSwithPlayer;//切换解码器
	public ImageButton btnFullScreen, btnClarityScreen;// 全屏按钮,清晰度按钮
	public ProgressBar mProgress;// 播放进度条
	/**
	 * Duration read in show only while the player is playing; seek positions are computed from it,
	 * so it stays 0 until show has seen playback.
	 */
	private int mDuration; 
	
	private View otherView;
	
	private SeekBar sbSound;//调节声音的控件
	/**
	 * Current music stream volume in device steps, refreshed by each show call.
	 */
	public int mVolume = - 1;//音量
	protected int mVolumeIndex = 0;

	/**
	 * True while the user drags the progress bar, so the progress tick does not overwrite the
	 * dragged position.
	 */
	private boolean userSeeking;
	private int mMaxVolume;
	private TextView tvTime;
	/**
	 * Layout mode compared against VideoPlayerActivity's LAYOUT_* constants to choose the
	 * full-screen button icon.
	 */
	private int layout;
	/**
	 * Quality choices; each map is read by its name and url keys.
	 */
	private List<Map<String, String>> resources;
	private PopupWindow window;
	private final Context context;
	private final View controllerView;
	private Animation media_control_alpha_in, media_control_alpha_out,
			media_control_translate_in, media_control_translate_out,
			media_control_translate_top_in, media_control_translate_top_out;
	private IMediaPlayer player;

	/**
	 * Binds views and listeners from controllerView, then reads the music stream's current and
	 * maximum volume; the player and controller arrive later through onCreate.
	 */
	public MediaController(Context context, View controllerView) {
		this.context = context;
		this.controllerView = controllerView;
		initHandler();
		initView();
		mAudioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
		mVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
		initAnimation();
	}

	/**
	 * Registers a receiver for ACTION_BATTERY_CHANGED that logs a status sentence and sets the
	 * battery level view's width to the charge percentage; a failed registration is only printed,
	 * leaving the gauge unchanged.
	 */
	private void monitorBatteryState() {
		batteryLevelRcvr = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				StringBuilder sb = new StringBuilder();

				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int status = intent.getIntExtra("status", -1);
				int health = intent.getIntExtra("health", -1);
				int level = -1; // percentage, or -1 for unknown
				// Integer math: level 50 with scale 200 gives 25; a missing level or a
				// non-positive scale leaves -1.
				if (rawlevel >= 0 && scale > 0) {
					level = rawlevel * 100 / scale;
				}
				sb.append("The phone");
				if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health) {
					sb.append("'s battery feels very hot!");
				} else {
					switch (status) {
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						sb.append("no battery.");
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						sb.append("'s battery");
						if (level <= +33) {
							sb.append(" is charging, battery level is low["
									+ level + "]");
						} else if (level <= 84) {
							sb.append(" is charging.[" + level + "]");
						} else {
							sb.append(" will be fully charged.");
						}
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						if (level == 0) {
							sb.append(" needs charging right away.");
						} else if (level > 0 && level <= 33) {
							sb.append(" is about ready to be recharged, battery level is low["
									+ level + "]");
						} else {
							sb.append("'s battery level is[" + level + "]");
						}
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						sb.append(" is fully charged.");
						break;
					default:
						sb.append("'s battery is indescribable!");
						break;
					}
				}
				sb.append(' ');
				QLLog.e(sb.toString());

				// The full gauge width is taken once from the battery drawable's bitmap width and
				// cached in batterWidth.
				if (batterWidth == 0) {
					Bitmap mBatterBitmap = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.battery_icon);
					batterWidth = mBatterBitmap.getWidth();
				}
				ViewGroup.LayoutParams params = ivBatterLevel.getLayoutParams();
				// An unknown level keeps the current width; otherwise 25 percent of a 120-pixel
				// bitmap gives a width of 30.
				if (level != -1) {
					QLLog.e("batterWidth-->" + batterWidth + "  width"
							+ (int) ((level / 100.0) * batterWidth));
					params.width = (int) ((level / 100.0) * batterWidth);
				}
				ivBatterLevel.setLayoutParams(params);
			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		try {
			context.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;
	private View ivBatterLevel;
	private int batterWidth;
	private IController controller;
	private TextView tvPlayTime;
	private TextView tvTitle;
	
	/**
	 * Percent is scaled to device steps with truncation: 50 with a maximum of 15 gives 7.
	 */
	private void onVolumeSlide(float percent) {// percent 为 0 到 100 的百分比
		int i = (int) (1.0 * percent / 100 * mMaxVolume);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);// 设置音量
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	private void initAnimation() {
		media_control_alpha_out = AnimationUtils.loadAnimation(context,
				R.anim.media_control_alpha_out);
		// Only the fade-out carries a listener: when it ends, the whole controller view becomes
		// INVISIBLE, which is what isShowing then reports.
		media_control_alpha_out
				.setAnimationListener(new Animation.AnimationListener() {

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
		media_control_alpha_in = AnimationUtils.loadAnimation(context,
				R.anim.media_control_alpha_in);
		media_control_translate_out = AnimationUtils.loadAnimation(context,
				R.anim.media_control_translate_out);
		media_control_translate_in = AnimationUtils.loadAnimation(context,
				R.anim.media_control_translate_in);
		media_control_translate_top_out = AnimationUtils.loadAnimation(context,
				R.anim.media_control_translate_top_out);	
		media_control_translate_top_in = AnimationUtils.loadAnimation(context,
				R.anim.media_control_translate_top_in);
		
	
		// Loading spinner animation; the linear interpolator gives it a constant speed.
		playerLoaddin = AnimationUtils.loadAnimation(context, R.anim.player_loading);
		LinearInterpolator lin=new LinearInterpolator();
		playerLoaddin.setInterpolator(lin);
	}

	/**
	 * Must run before the player-dependent parts of show, hide and seeking do anything; it also
	 * starts battery monitoring.
	 */
	public void onCreate(IMediaPlayer player,IController controller) {
		this.controller = controller;
		this.player = player;
		monitorBatteryState();
	}
	
	public void setController(IController controller){
		this.controller = controller;
	}
	
	public void setOtherView(View otherView){
		this.otherView = otherView;
	}
	
	
	private Animation playerLoaddin;
	
	/**
	 * While loading, the spinner runs and the hide timer is pushed 30,000,000 ms (about 8.3 hours)
	 * out, so the controls stay up. When loading ends, the normal 3000 ms timer is restored.
	 */
	public void  showPlayerLoadding(boolean flag){
		if(flag){
			controllerView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
			controllerView.findViewById(R.id.loading_view).startAnimation(playerLoaddin);	
			show(30000000,false);
		}else{
			controllerView.findViewById(R.id.loading_view).clearAnimation();
			controllerView.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
			show(DEFAULT_SHOWLENG,false);
		}
	}
	
	/**
	 * Chooses the quality icon from the name of the adapter's selected entry. Four known names map
	 * to icons and any other name keeps the current one; nothing happens before the adapter exists
	 * or when the list is empty.
	 */
	public void updateBtnClarityScreen() {
		if (adapter!=null&&resources!=null&&resources.size()>=1) {
			if (resources.get(adapter.getSelectPosition()).get("name").equals("高清")) {
				btnClarityScreen
						.setImageResource(R.drawable.mediacontrollor_clarity_gq_button);
			} else if (resources.get(adapter.getSelectPosition()).get("name").equals("标清")) {
				btnClarityScreen
						.setImageResource(R.drawable.mediacontrollor_clarity_bq_button);
			} else if (resources.get(adapter.getSelectPosition()).get("name").equals("流畅")) {
				btnClarityScreen
						.setImageResource(R.drawable.mediacontrollor_clarity_lc_button);
			} else if (resources.get(adapter.getSelectPosition()).get("name").equals("超清")) {
				btnClarityScreen
						.setImageResource(R.drawable.mediacontrollor_clarity_cq_button);
			}
		}
	}

	// 更新缩放按钮的图标
	public void updateBtnSCMoudle() {
		// Only LAYOUT_HEIGHT, LAYOUT_WIDTH and LAYOUT_FULL have an icon; any other value leaves the
		// button as it is.
		switch (layout) {
		case VideoPlayerActivity.LAYOUT_HEIGHT:
			btnFullScreen
					.setImageResource(R.drawable.mediacontroller_scmodule_height_button);
			break;
		case VideoPlayerActivity.LAYOUT_WIDTH:
			btnFullScreen
					.setImageResource(R.drawable.mediacontroller_scmodule_width_button);
			break;
		case VideoPlayerActivity.LAYOUT_FULL:
			btnFullScreen
					.setImageResource(R.drawable.mediacontroller_scmodule_full_button);
			break;
		default:
			break;
		}
	}
	
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	/**
	 * Looks up every control inside controllerView; the ids must exist there, since most results
	 * are used without null checks.
	 */
	private void initView() {
		btnPlay = (ImageButton) controllerView.findViewById(R.id.mediacontroller_play_pause);
		btnFullScreen  = (ImageButton) controllerView.findViewById(R.id.mediacontroller_scmodule);
		btnSwithPlayer = controllerView.findViewById(R.id.btn_back);
		btnClarityScreen  = (ImageButton) controllerView.findViewById(R.id.mediacontroller_clarity);
		btnClarityScreen  = (ImageButton) controllerView.findViewById(R.id.mediacontroller_clarity);
		btnPlay.setOnClickListener(mButtonListener);
		btnFullScreen.setOnClickListener(mButtonListener);
		btnSwithPlayer.setOnClickListener(mButtonListener);
		
		btnClarityScreen.setOnClickListener(mButtonListener);
		
		controllerView.findViewById(R.id.mediacontroller_forword).setOnClickListener(mButtonListener);
		controllerView.findViewById(R.id.mediacontroller_back).setOnClickListener(mButtonListener);
		
		
		mProgress = (ProgressBar) controllerView.findViewById(R.id.mediacontroller_seekbar);
		// Seek handling is attached only when the progress view is actually a SeekBar.
		if (mProgress != null && mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);

		}
		//音量
		sbSound = (SeekBar) controllerView
				.findViewById(R.id.mediacontroller_seekbar_sound);
		sbSound.setOnSeekBarChangeListener(mSoundSeekListener);
				

		mEndTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_total);
		tvTitle = (TextView) controllerView.findViewById(R.id.tv_title);
		mCurrentTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_current);
		ivBatterLevel =  controllerView.findViewById(R.id.iv_battery_icon);
		
		tvTime= (TextView) controllerView.findViewById(R.id.tv_time);
		
		tvPlayTime= (TextView) controllerView.findViewById(R.id.tvPlaytime);
		
		// Consuming every touch on the seek bar's container keeps those touches from reaching
		// views behind the overlay.
		controllerView.findViewById(R.id.rl_seekbar).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * One handler serves both timers: MSG_HIDE tries a non-forced hide, and MSG_SHOW_PROGRESS runs
	 * the repeating progress tick.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW:
					show(true);
					break;
				case MSG_HIDE:
					hide(false);
					break;
				case MSG_SHOW_PROGRESS:
					// Each tick refreshes the clock text, even while seeking or before the player
					// is ready.
					tvTime.setText(Public.formatterTime.format(new Date(System.currentTimeMillis())));
                    // Progress uses a 0–1000 scale: position 30000 of 120000 ms sets 250.
                    if (!userSeeking  && mProgress.isEnabled() 
                    		&& player != null && player.isPrepared()) {
                            // isPlaying holds the state from the previous tick, so text and
                            // progress update only if playback was running at the last check.
                            if (isPlaying) {
                                    mProgress.setProgress((int) ((player.getCurrentPosition()
                                                    * 1.0 / player.getDuration()) * 1000));
                                    mCurrentTime.setText(QLStringUtils
                                                    .generateTime(player.getCurrentPosition()));
                                    mEndTime.setText(QLStringUtils
                                                    .generateTime(player.getDuration()));
                            }
                            isPlaying = player.isPlaying();
				}		
				// The tick reposts itself every 500 ms until hideProgress or showProgress removes
				// the pending message.
				sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 500);
					break;

				default:
					break;
				}

			}

			private boolean isPlaying;

		};
	}

	/**
	 * Visibility 0 is View.VISIBLE.
	 */
	public boolean isShowing() {
		return controllerView.getVisibility() == 0;
	}

	/**
	 * Refreshes the clock and volume bar and makes the view visible. With flag true, it plays the
	 * slide and fade-in animations, but only when the view was not already visible. With a player
	 * present, it restarts the progress tick (or shows zero times when the seek bar is disabled)
	 * and refreshes both button icons.
	 */
	public void show(boolean flag) {
		tvTime.setText(Public.formatterTime.format(new Date(System.currentTimeMillis())));
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume 7 of 15 steps maps to 46 on the 0–100 bar.
		sbSound.setProgress((int) (100.0 * ((double) mVolume / mMaxVolume)));
		if (controllerView.getVisibility() != 0) {
			controllerView.setVisibility(0);
			if (flag) {
				controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_in);
				controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_in);
				controllerView.findViewById(R.id.rl_title).startAnimation(media_control_translate_top_in);
				// otherView has to be set with setOtherView before an animated show or any hide
				// that animates.
				otherView.startAnimation(media_control_translate_top_in);
				
			}
		}		
		if (player!=null) {
			if (player.isPlaying()) {
			mDuration = (int)player.getDuration();
			}
			if (mProgress.isEnabled()) {
				showProgress();
			} else {
				mEndTime.setText(QLStringUtils
						.generateTime(0));
				mCurrentTime.setText(QLStringUtils
						.generateTime(0));
			}
			updateBtnClarityScreen();
			updateBtnSCMoudle();
		}
	}

	/**
	 * Shows the overlay and restarts the auto-hide countdown, replacing any pending MSG_HIDE.
	 */
	public void show(int time, boolean flag) {
		show(flag);
		handler.removeMessages(MSG_HIDE);
		handler.sendEmptyMessageDelayed(MSG_HIDE, time);
	}
	
	public void hidePopwind(){
		if(window!=null&&window.isShowing()){
			window.dismiss();
		}
	}

	/**
	 * Always dismisses the quality popup. The overlay animates out only when flag is true or the
	 * player is prepared and playing; otherwise another hide attempt is queued 9000 ms later, so a
	 * paused overlay stays up. With no player, nothing else happens.
	 */
	public void hide(boolean flag) {
		if(window!=null&&window.isShowing()){
			window.dismiss();
		}
		if (player!=null) {
		// 暂停状态不隐藏
		if ((player.isPlaying()&&player.isPrepared())||flag) {
			hideProgress();
			controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_out);
			controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_out);
			controllerView.findViewById(R.id.rl_title).startAnimation(media_control_translate_top_out);
			otherView.startAnimation(media_control_translate_top_out);
			hideProgress();
		} else {
			handler.sendEmptyMessageDelayed(MSG_HIDE, DEFAULT_SHOWLENG * 3);
		}
		}
	}

	/**
	 * Forced hide: cancels the pending timer first so it cannot fire again after the overlay
	 * starts leaving.
	 */
	public void hide() {
		handler.removeMessages(MSG_HIDE);
		hide(true);
	}

	/**
	 * Removing before sending keeps a single tick chain running.
	 */
	private void showProgress() {
		handler.removeMessages(MSG_SHOW_PROGRESS);
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	}

	private void hideProgress() {
		handler.removeMessages(MSG_SHOW_PROGRESS);
	}

	/**
	 * Forces the hide and unregisters the battery receiver that onCreate registered.
	 */
	public void destroy() {
		hide();
		if (batteryLevelRcvr != null) {
			context.unregisterReceiver(batteryLevelRcvr);
		}
	}
	
	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// Dragging keeps the controls up for 3,600,000 ms (an hour) and stops the progress
			// tick from moving the bar.
			show(3600000,false);
			if (mInfoView != null) {
				mInfoView.setText("");
				mInfoView.setVisibility(View.VISIBLE);
			}
			if (tvPlayTime != null) {
				tvPlayTime.setText(mCurrentTime.getText());
				tvPlayTime.setVisibility(View.VISIBLE);
			}
			userSeeking = true;
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			// Progress 500 with mDuration 120000 gives 60000 ms; only the labels change here, and
			// the player seeks when the drag ends.
			int newposition = (int) (mDuration * (progress / 1000.0));
			String time = QLStringUtils.generateTime(newposition);
			if (mInfoView != null) {
				mInfoView.setText(time);
			}
			if (mCurrentTime != null) {
				mCurrentTime.setText(time);
			}
			if (tvPlayTime != null) {
				tvPlayTime.setText(mCurrentTime.getText());
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// The seek uses the same 0–1000 scaling as the labels.
			player.seekTo((int) (mDuration * (bar.getProgress() / 1000.0)));
			if (mInfoView != null) {
				mInfoView.setText("");
				mInfoView.setVisibility(View.GONE);
			}
			if (tvPlayTime != null) {
				tvPlayTime.setText(mCurrentTime.getText());
				tvPlayTime.setVisibility(View.GONE);
			}
			userSeeking = false;
		}
	};
	
	
	
	private final SeekBar.OnSeekBarChangeListener mSoundSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {		
			show(3600000,false);
		}

		// Only user drags change volume, so the progress set in show does not feed back into the
		// stream.
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (fromuser) {
				onVolumeSlide(progress);
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			show(DEFAULT_SHOWLENG,false);
			// The final volume is recomputed from the bar's own max and a freshly read stream
			// maximum.
			mAudioManager
			.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					(int) ((double) bar.getProgress() / bar.getMax() * mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
		}
	};

	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicks do nothing until a controller is set.
			if (controller!=null) {				
				switch (v.getId()) {
				case R.id.btn_back://切换播放器
					controller.onSwitchPlayerButtonClick(v);
					break;
				case R.id.mediacontroller_play_pause://播放暂停
					controller.onPlayButtonClick(v);
					// Play/pause and the quality button return early with a 300,000 ms
					// (five-minute) hide timer; the other buttons fall through to the default 3000
					// ms.
					show(300000, false);
					return;
				case R.id.mediacontroller_scmodule://全屏
					controller.onSwitchLayout(v);
					updateBtnSCMoudle();
					break;
				case R.id.mediacontroller_clarity://清晰度
					// Fewer than two choices shows a toast; with no list at all, popAwindow
					// returns without showing anything.
					if(resources!=null&&resources.size()<2){
						QLToastUtils.showToast(context,"没有可选的清晰度");
					}else{
					popAwindow(v);
					}
					show(300000, false);
					return;
				case R.id.mediacontroller_back:
					controller.lastOne(v);
					break;
				case R.id.mediacontroller_forword:
					controller.nextOne(v);
					break;
				default:
					break;
				}
				show(DEFAULT_SHOWLENG, false);
			}
		}
	};
	
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			window.dismiss();
			adapter.setSelectPosition(position);
			adapter.notifyDataSetChanged();
			// Switching quality replays from the chosen entry's url, then refreshes the icon from
			// the selection the adapter just recorded.
			controller.rePlay(resources.get(position).get("url") ,-3);
			updateBtnClarityScreen();
		}
	};

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setClarityResources(List<Map<String, String>> resources) {
		this.resources = resources;
	}
	
	View v;

	//清晰度
	private void popAwindow(View parent) {
		if (resources != null) {
			if (window == null) {
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.popupwindow, null);
				GridView list = (GridView) v.findViewById(R.id.lv);
				list.setNumColumns(1);
				if (adapter == null) {
					adapter = new ClarityAdapter(context);
					adapter.setData(resources);
				}
				list.setAdapter(adapter);
				list.setFocusableInTouchMode(true); 
				list.setFocusable(true);
				
				list.setOnItemClickListener(listClickListener);
				window = new PopupWindow(v,context.getResources().getDimensionPixelOffset(R.dimen.mini_popupwindow_width),context.getResources().getDimensionPixelOffset(R.dimen.mini_popupwindow_height));
			}
			window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_bg));
			window.setFocusable(true);
			window.setOutsideTouchable(false);
			window.update();
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// Centers the popup above the anchor: anchor x 400, anchor width 80 and popup width
			// 200 give x 340, and y is the anchor's top minus the popup height.
			window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - window.getWidth()/2+parent.getWidth()/2,location[1] - window.getHeight());
		} 
	}
	
	
	/**
	 * Disabling the bar also makes show display zero times and makes the tick skip progress
	 * updates.
	 */
	public void enabledSeekBar(boolean flag){
		mProgress.setEnabled(flag);
	}
}
