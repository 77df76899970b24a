/*
 * Drives a video overlay with play, layout, clarity, previous/next and back buttons, a position
 * seek bar, a volume seek bar, a clock and a battery gauge. A Handler posts show, hide and a 300
 * ms progress refresh, while a Timer task moves the static second counter on once a second during
 * rebroadcast playback. The seven-argument show stores the replay parameters (start seconds, end
 * label, video id, url, flags), and the other paths reuse them. Seeking, or pressing play while
 * paused in rebroadcast, shifts the url's begin= timestamp by second seconds and restarts the
 * player through newPositionPlay. onCreate must supply the player before progress or hide logic
 * runs, and destroy unregisters the battery receiver.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ng.data.Public;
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

/**
 * 带有progerssBar的控制器
 * 
 */
@SuppressLint("HandlerLeak")
public class BcMediaController extends BaseMediaController {
		private final Context context;
		private final View controllerView;
		private final AudioManager mAudioManager;
		/**
		 * Created before the views are wired. Every MSG_ constant is posted to this handler, so
		 * show, hide and progress refresh all run on its looper.
		 */
		private Handler handler;
		/**
		 * Its layout width is scaled to the battery percentage by the receiver in
		 * monitorBatteryState.
		 */
		private View ivBatterLevel;
		private TextView tvTime, mEndTime, mCurrentTime, tvTitle, tvPlayTime;
		public ImageButton btnPlay, btnFullScreen, btnClarityScreen;
		public View btnSwithPlayer;
		public ProgressBar mProgress;
		/**
		 * Both stay null until onCreate runs; show and hide skip their player work while player is
		 * null.
		 */
		private IController controller;
		private IMediaPlayer player;

		/**
		 * Used as the divisor when converting the stream volume to the 0–100 range of sbSound.
		 */
		private int mMaxVolume;
		private int mVolume = -1;
		protected int mVolumeIndex = 0;
		/**
		 * Compared against the VideoPlayerActivity.LAYOUT_ values; a value that matches none
		 * leaves the scale button's icon unchanged.
		 */
		private int layout;

		private SeekBar sbSound;

		/** 消息--显示 **/
		public static final int MSG_SHOW = 1;
		/** 消息--隐藏 **/
		public static final int MSG_HIDE = 2;
		/** 消息--更新进度条 **/
		public static final int MSG_SHOW_PROGRESS = 3;
		/**
		 * Milliseconds the overlay stays up after an ordinary interaction before MSG_HIDE fires.
		 */
		public static final int DEFAULT_SHOWLENG = 3000;

		private IntentFilter batteryLevelFilter;

		private BroadcastReceiver batteryLevelRcvr;
		/**
		 * Full pixel width of battery_icon. Zero means it has not been measured yet, so the bitmap
		 * is decoded only on the first broadcast.
		 */
		private int batterWidth;

		/**
		 * Static, so it is shared by every instance. It counts seconds past startSec and is
		 * written by the timer thread and the seek listener, then read by the handler and
		 * newPositionPlay.
		 */
		public static int second = 0;
		private Timer mTimer;
		private MyTimerTask mTimerTask;
		/**
		 * True while the user drags the position bar; the refresh loop and timer task leave the
		 * bar alone meanwhile.
		 */
		private boolean userSeeking;
		/**
		 * Set after a seek so that the next showPlayerLoadding call is ignored once.
		 */
		private boolean seeking;

		/**
		 * These replay parameters are overwritten by each call to the seven-argument show, and
		 * MSG_SHOW re-shows the overlay with them.
		 */
		private boolean isRebroadcast = false;
		private boolean isFirst = false;
		/**
		 * Start of playback in seconds, shown as hh:mm:ss; for example 3725 displays as 01:02:05.
		 */
		private long startSec = -1;
		private String endTime = null;
		private int videoId;
		private String newUrl = null;
		private String url;

		private List<Map<String, String>> resources;
		private View otherView;
		private boolean enabledSeekBar = true;

		/**
		 * mButtonListener and the seek listeners are field initializers, so they already exist
		 * when initView attaches them. initAnimation must run before any show or hide call uses
		 * the animations.
		 */
		public BcMediaController(Context context, View controllerView) {
				this.context = context;
				this.controllerView = controllerView;
				initHandler();
				initView();
				mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				initAnimation();
				// Rebroadcast playback schedules tasks on this Timer; once stopTimer cancels it,
				// scheduling throws IllegalStateException.
				mTimer = new Timer();
		}

		private void monitorBatteryState() {
				// The receiver is registered for the sticky ACTION_BATTERY_CHANGED, so it also
				// receives the current battery state right after registration.
				batteryLevelRcvr = new BroadcastReceiver() {
						public void onReceive(Context context, Intent intent) {
								StringBuilder sb = new StringBuilder();

								int rawlevel = intent.getIntExtra("level", -1);
								int scale = intent.getIntExtra("scale", -1);
								int status = intent.getIntExtra("status", -1);
								int health = intent.getIntExtra("health", -1);

								// Integer percentage; for example rawlevel 45 with scale 50 gives
								// 90. A missing extra or a zero scale keeps -1.
								int level = -1; // percentage, or -1 for unknown
								if (rawlevel >= 0 && scale > 0) {
										level = (rawlevel * 100) / scale;
								}

								// The message is built only for the log and does not affect the
								// gauge.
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
												if (level <= 33) {
														sb.append(" is charging, battery level is low[" + level + "]");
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
														sb.append(" is about ready to be recharged, battery level is low[" + level + "]");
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

								ViewGroup.LayoutParams lp = null;
								if (batterWidth == 0) {
										Bitmap batteryIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_icon);
										batterWidth = batteryIcon.getWidth();
								}
								lp = ivBatterLevel.getLayoutParams();
								// With batterWidth 40 and level 50 the gauge becomes 20 px wide;
								// an unknown level leaves the width as it was.
								if (level != -1) {
										QLLog.e("batterWidth-->" + batterWidth + "  width" + (int) (batterWidth * (level / 100.0)));
										lp.width = (int) (batterWidth * (level / 100.0));
								}
								ivBatterLevel.setLayoutParams(lp);
						}
				};
				batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				try {
						context.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
				} catch (Exception e) {
						e.printStackTrace();
				}
		}

		/**
		 * Locates the value after begin= and ends it at the first '&' that follows, so the url
		 * must contain begin= followed later by '&'. For example, with "begin=" at index 10,
		 * _begin is 16 and _end is the absolute index of that '&'.
		 */
		private void newPositionPlay() {
				QLLog.e("BcMediaController", "newPositionPlay url is " + url);
				int begin = "begin=".length();
				int _begin = url.indexOf("begin=") + begin;
				int _end = url.substring(_begin - begin).indexOf("&") + _begin - begin;
				String start = url.substring(_begin, _end);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
				try {
						// The timestamp must match yyyy-MM-dd-HH:mm:ss. It is moved forward by
						// second seconds and spliced back over the old value.
						Date d = sdf.parse(start);
						Date newStart = new Date(d.getTime() + (second * 1000));
						QLLog.e("index", newStart.getTime() + "");
						// 时间串固定为19位
						newUrl = url.substring(0, _begin) + sdf.format(newStart) + url.substring(_begin + 19);
				} catch (ParseException e) {
						e.printStackTrace();
				}

				QLLog.e("url", newUrl);
				// The player is stopped and reset before a new data source is set, so the old
				// stream is released before the shifted url is prepared.
				player.stop();
				player.reset();

				player.setDataSource(newUrl, videoId, 4);
				player.prepareAsync();
				// During a seek this runs before seeking is set, so the loading view does show;
				// the flag then swallows the following call.
				showPlayerLoadding(true);
				player.start();
				btnPlay.setImageResource(R.drawable.mediacontroller_pause_button_big);
		}

		private void onVolumeSlide(float progress) {
				// Maps 0–100 onto the stream range, for example 50 with a maximum of 15 gives 7.
				// It runs only for changes the user makes, not for the setProgress in show.
				int index = (int) ((progress / 100.0) * mMaxVolume);
				// 变更声音
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		private Animation media_control_alpha_in;

		private Animation media_control_alpha_out;

		private Animation media_control_translate_in;

		private Animation media_control_translate_out;

		private Animation media_control_translate_top_in;

		private Animation media_control_translate_top_out;

		private Animation playerLoaddin;

		/**
		 * The end listener on alpha_out is the only place that makes controllerView INVISIBLE, so
		 * a hide only completes once that fade finishes.
		 */
		private void initAnimation() {

				media_control_alpha_out = AnimationUtils
						.loadAnimation(context, R.anim.media_control_alpha_out);
				media_control_alpha_out
						.setAnimationListener(new AnimationListener() {

								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
										controllerView.setVisibility(View.INVISIBLE);
								}
						});
				media_control_alpha_in = AnimationUtils
						.loadAnimation(context, R.anim.media_control_alpha_in);

				media_control_translate_out = AnimationUtils.loadAnimation(context,
						R.anim.media_control_translate_out);

				media_control_translate_in = AnimationUtils.loadAnimation(context,
						R.anim.media_control_translate_in);

				media_control_translate_top_out = AnimationUtils.loadAnimation(
						context, R.anim.media_control_translate_top_out);

				media_control_translate_top_in = AnimationUtils.loadAnimation(
						context, R.anim.media_control_translate_top_in);

				playerLoaddin = AnimationUtils.loadAnimation(context,
						R.anim.player_loading);
				LinearInterpolator lir = new LinearInterpolator();
				// A linear interpolator makes the loading animation run at a constant rate.
				playerLoaddin.setInterpolator(lir);
		}

		/**
		 * @category 初始化
		 * @param player
		 * @param controller
		 */
		public void onCreate(IMediaPlayer player, IController controller) {
				// Each call registers a fresh battery receiver, and battery monitoring starts here
				// rather than in the constructor.
				this.controller = controller;
				this.player = player;
				monitorBatteryState();// 监测电量情况
		}

		/**
		 * @category 更换ctrl
		 * @param controller
		 */
		public void setController(IController controller) {
				this.controller = controller;
		}

		/**
		 * The view animates together with the title bar, so it must be set before any animated
		 * show or hide.
		 */
		public void setOtherView(View otherView) {
				this.otherView = otherView;
		}

		/**
		 * 播放 中 动画
		 * 
		 * @param show
		 */
		public void showPlayerLoadding(boolean show) {
				// A single call after a seek is consumed here, and the flag is cleared.
				if (seeking) {
						seeking = false;
				} else {
						if (show) {
								controllerView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
								controllerView.findViewById(R.id.loading_view)
										.startAnimation(playerLoaddin);
								// 30000000 ms is about 8.3 hours, which keeps the overlay up while
								// loading until a later show replaces the pending MSG_HIDE.
								show(30000000, false);
						} else {
								controllerView.findViewById(R.id.loading_view).clearAnimation();
								controllerView.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
								// After loading, the normal 3000 ms auto-hide is restored.
								show(DEFAULT_SHOWLENG, false);
						}
				}
		}

		/**
		 * 更新“选择清晰度”按钮
		 */
		public void updateBtnClarityScreen() {
				// Reads the name at the adapter's selected position, so that position must be a
				// valid index into resources. Names other than the four labels leave the icon
				// unchanged.
				if (adapter != null && resources != null && resources.size() >= 1) {
						String _name = resources.get(adapter.getSelectPosition()).get("name");
						if (_name.equals("高清")) {
								btnClarityScreen
										.setImageResource(R.drawable.mediacontrollor_clarity_gq_button);
						} else if (_name.equals("标清")) {
								btnClarityScreen
										.setImageResource(R.drawable.mediacontrollor_clarity_bq_button);
						} else if (_name.equals("流畅")) {
								btnClarityScreen
										.setImageResource(R.drawable.mediacontrollor_clarity_lc_button);
						} else if (_name.equals("超清")) {
								btnClarityScreen
										.setImageResource(R.drawable.mediacontrollor_clarity_cq_button);
						}
				}
		}

		/**
		 * 更新“切换视频大小”按钮
		 */
		public void updateBtnSCMoudle() {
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
				}
		}

		public void setTitle(String title) {
				tvTitle.setText(title);
		}

		private void initView() {
				// 点击暂停/播放
				btnPlay = (ImageButton) controllerView.findViewById(R.id.mediacontroller_play_pause);
				btnFullScreen = (ImageButton) controllerView.findViewById(R.id.mediacontroller_scmodule);
				btnSwithPlayer = controllerView.findViewById(R.id.btn_back);
				btnClarityScreen = (ImageButton) controllerView.findViewById(R.id.mediacontroller_clarity);
				btnClarityScreen = (ImageButton) controllerView.findViewById(R.id.mediacontroller_clarity);

				btnPlay.setOnClickListener(mButtonListener);
				btnFullScreen.setOnClickListener(mButtonListener);
				btnSwithPlayer.setOnClickListener(mButtonListener);
				btnClarityScreen.setOnClickListener(mButtonListener);

				controllerView.findViewById(R.id.mediacontroller_forword).setOnClickListener(mButtonListener);
				controllerView.findViewById(R.id.mediacontroller_back).setOnClickListener(mButtonListener);

				mProgress = (ProgressBar) controllerView.findViewById(R.id.mediacontroller_seekbar);
				// The drag listener is attached only when the layout's bar is actually a SeekBar.
				if (mProgress != null && mProgress instanceof SeekBar) {
						SeekBar seeker = (SeekBar) mProgress;
						seeker.setOnSeekBarChangeListener(mSeekListener);
				}
				sbSound = (SeekBar) controllerView.findViewById(R.id.mediacontroller_seekbar_sound);
				sbSound.setOnSeekBarChangeListener(mSoundSeekListener);
				mEndTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_total);

				tvTitle = (TextView) controllerView.findViewById(R.id.tv_title);
				mCurrentTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_current);
				ivBatterLevel = controllerView.findViewById(R.id.iv_battery_icon);

				tvTime = (TextView) controllerView.findViewById(R.id.tv_time);
				tvPlayTime = (TextView) controllerView.findViewById(R.id.tvPlaytime);
				// Touches that reach the seek-bar strip itself are consumed there instead of
				// passing to the views behind it.
				controllerView.findViewById(R.id.rl_seekbar).setOnTouchListener(
						new OnTouchListener() {

								public boolean onTouch(View v, MotionEvent event) {
										return true;
								}
						});
		}

		private void initHandler() {
				handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
								switch (msg.what) {
								case MSG_SHOW:
										// Re-shows the overlay with the last stored replay
										// parameters.
										show(true, isRebroadcast, startSec, endTime, videoId, url, isFirst);
										break;
								case MSG_HIDE:
										// Passes false, so the overlay hides only if the player is
										// playing and prepared; otherwise hide re-posts itself.
										hide(false);
										break;
								case MSG_SHOW_PROGRESS:
										tvTime.setText(Public.formatterTime.format(new Date(System.currentTimeMillis())));
										// During a drag, onProgressChanged owns the time labels,
										// so the refresh leaves them alone.
										if (!userSeeking) {
												mProgress.setProgress(second);
												// Example: startSec 3600 with second 125 gives 3725
												// seconds, shown as 01:02:05. This path has no
												// 24-hour wrap.
												mCurrentTime.setText(String.format("%02d", (startSec + second) / 3600)
														+ ":" + String.format("%02d", ((startSec + second) % 3600) / 60)
														+ ":" + String.format("%02d", (startSec + second) % 60));
												mEndTime.setText(endTime);
										}
										// Re-posting keeps the loop alive until hideProgress or
										// showProgress removes the pending message.
										sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 300);
										break;
								default:
										break;
								}
						}
				};
		}

		/**
		 * 显示
		 * 
		 * @return
		 */
		public boolean isShowing() {
				return controllerView.getVisibility() == View.VISIBLE;
		}

		/**
		 * 在指定时间后
		 * 
		 * @param time
		 * @param animation
		 */
		public void show(int time, boolean animation) {
				// Clears isFirst so that this path never restarts the rebroadcast timer.
				isFirst = false;
				show(animation, isRebroadcast, startSec, endTime, videoId, url, false);
				// Only the latest delay counts; for example show(3000) followed by show(300000)
				// hides after 300000 ms.
				handler.removeMessages(MSG_HIDE);
				handler.sendEmptyMessageDelayed(MSG_HIDE, time);
		}

		/**
		 * 立即显示
		 */
		public void show(boolean animation, boolean isRebroadcast, long startSec, String endTime, int videoId,
				String url, boolean isFirst) {
				this.isRebroadcast = isRebroadcast;
				this.startSec = startSec;
				this.endTime = endTime;
				this.videoId = videoId;
				this.isFirst = isFirst;
				this.url = url;
				tvTime.setText(Public.formatterTime.format(new Date(System.currentTimeMillis())));
				mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Example: volume 7 with a maximum of 15 gives 46.
				sbSound.setProgress((int) ((mVolume / (mMaxVolume * 1.0)) * 100));
				// The entry animations run only when the overlay was hidden, which includes the
				// INVISIBLE state left by the fade-out.
				if (controllerView.getVisibility() != View.VISIBLE) {
						controllerView.setVisibility(View.VISIBLE);
						if (animation) {
								controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_in);
								controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_in);
								controllerView.findViewById(R.id.rl_title).startAnimation(media_control_translate_top_in);
								otherView.startAnimation(media_control_translate_top_in);
						}
				}
				if (player != null) {
						if (enabledSeekBar) {
								showProgress();
								// Only the first show of a rebroadcast resets the bar to a
								// two-hour range of 7200 seconds and restarts the one-second
								// counter. A new TimerTask is built because a cancelled one cannot
								// be scheduled again.
								if (isRebroadcast && isFirst) {
										mProgress.setMax(3600 * 2);
										second = 0;
										mProgress.setProgress(0);
										if (mTimer != null && mTimerTask != null)
												mTimerTask.cancel();
										mTimerTask = new MyTimerTask();
										mTimer.schedule(mTimerTask, 0, 1000);

										mEndTime.setText(endTime);
										mCurrentTime.setText(String.format("%02d", startSec / 3600) + ":"
												+ String.format("%02d", ((startSec % 3600) / 60)) + ":"
												+ String.format("%02d", startSec % 60));
								}
						} else {
								// With the bar disabled, the counter is stopped and both time
								// labels show zero.
								mProgress.setProgress(0);
								if (mTimerTask != null)
										mTimerTask.cancel();
								mEndTime.setText(QLStringUtils.generateTime(0));
								mCurrentTime.setText(QLStringUtils.generateTime(0));
						}
						updateBtnClarityScreen();
						updateBtnSCMoudle();
				}
		}

		public void hidePopwind() {
				if (window != null && window.isShowing()) {
						window.dismiss();
				}
		}

		/**
		 * 隐藏
		 */
		public void hide(boolean animation) {
				if (window != null && window.isShowing()) {
						window.dismiss();
				}
				if (player != null) {
						// 如果还没开始播放，稍后再隐藏，否则立即隐藏
						if ((player.isPlaying() && player.isPrepared()) || animation) {
								// Stops the 300 ms refresh loop; the view itself becomes INVISIBLE
								// when alpha_out ends.
								hideProgress();
								controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_out);
								controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_out);
								controllerView.findViewById(R.id.rl_title).startAnimation(media_control_translate_top_out);
								otherView.startAnimation(media_control_translate_top_out);
								hideProgress();
						} else {
								// 9秒后自动隐藏控制面板
								handler.sendEmptyMessageDelayed(MSG_HIDE, 9000);
						}
				}
		}

		public void hide() {
				// Drops any pending auto-hide so that it cannot fire after this explicit hide.
				handler.removeMessages(MSG_HIDE);
				hide(true);
		}

		private void showProgress() {
				handler.removeMessages(MSG_SHOW_PROGRESS);
				handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}

		private void hideProgress() {
				handler.removeMessages(MSG_SHOW_PROGRESS);
		}

		/**
		 * The hide animation needs player to be set. The Timer is cancelled separately through
		 * stopTimer.
		 */
		public void destroy() {
				hide();
				if (batteryLevelRcvr != null) {
						context.unregisterReceiver(batteryLevelRcvr);
				}
		}

		private final OnClickListener mButtonListener = new OnClickListener() {

				public void onClick(View v) {
						// Nothing happens when no controller is set, not even the auto-hide reset.
						if (controller != null) {
								switch (v.getId()) {
								case R.id.btn_back:
										controller.onSwitchPlayerButtonClick(v);
										// 保存播放时间
										if (player.isPrepared()) {
												// Copies the current bar position into
												// BcMiniMediaController's static counter.
												BcMiniMediaController.second = mProgress.getProgress();
										}
										break;
								case R.id.mediacontroller_scmodule:// 缩放
										controller.onSwitchLayout(v);
										updateBtnSCMoudle();// 改变按钮显示
										break;
								case R.id.mediacontroller_play_pause:// 播放暂停
										// Resuming a rebroadcast with a stored url restarts at the
										// second offset through newPositionPlay, not through the
										// controller.
										if (player == null || !player.isPlaying()) {
												if (url == null) {
														controller.onPlayButtonClick(v);
												} else {
														if (isRebroadcast)
																newPositionPlay();
														else
																controller.onPlayButtonClick(v);
												}
										} else {
												controller.onPlayButtonClick(v);
										}
										show(300000, false);// 将消失时间改长
										// Returning skips the reset at the end, so the five-minute
										// timeout is not cut back to 3000 ms.
										return;
								case R.id.mediacontroller_forword:
										controller.nextOne(v);
										break;
								case R.id.mediacontroller_back:
										controller.lastOne(v);
										break;
								case R.id.mediacontroller_clarity:
										// A null list falls through to popAwindow, which does
										// nothing in that case.
										if (resources != null && resources.size() < 2) {
												QLToastUtils.showToast(context, "没有可选的清晰度");
										} else {
												popAwindow(v);
										}
										show(300000, false);// 将消失时间改长
										return;
								}
								show(DEFAULT_SHOWLENG, false);// 重置时间

						}
				}

		};

		/**
		 * 控制进度条。
		 */
		private final OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
				public void onStartTrackingTouch(SeekBar bar) {
						player.start();
						// The overlay is kept up for one hour while the drag lasts.
						show(60 * 60 * 1000, false);
						if (tvPlayTime != null) {
								tvPlayTime.setText(mCurrentTime.getText());
								tvPlayTime.setVisibility(View.VISIBLE);
						}
						userSeeking = true;
				}

				/**
				 * 
				 * @category 进度变化时回调
				 * @param bar
				 * @param progress
				 *            初始值是0
				 * @param fromuser
				 *            由用户触发
				 */
				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
						long Sec = startSec + progress;
						// Wraps past midnight; for example startSec 82800 plus 7200 gives 90000,
						// which becomes 3600 and is shown as 01:00:00.
						if (Sec > 24 * 3600)
								Sec = Sec - 24 * 3600;
						mCurrentTime.setText(String.format("%02d", Sec / 3600) + ":"
								+ String.format("%02d", ((Sec % 3600) / 60)) + ":"
								+ String.format("%02d", Sec % 60));
						mEndTime.setText(endTime);

						if (tvPlayTime != null) {
								tvPlayTime.setText(mCurrentTime.getText());
						}
				}

				public void onStopTrackingTouch(SeekBar bar) {
						// newPositionPlay reads second, so the drop position must be stored first.
						second = bar.getProgress();
						newPositionPlay();
						if (tvPlayTime != null) {
								tvPlayTime.setText(mCurrentTime.getText());
								tvPlayTime.setVisibility(View.GONE);
						}
						userSeeking = false;
						// Set after newPositionPlay so that its own loading call runs and the next
						// showPlayerLoadding call is the one skipped.
						seeking = true;
				}
		};

		private final OnSeekBarChangeListener mSoundSeekListener = new OnSeekBarChangeListener() {
				public void onStartTrackingTouch(SeekBar bar) {
						show(60 * 60 * 1000, false);
				}

				public void onStopTrackingTouch(SeekBar bar) {
						show(DEFAULT_SHOWLENG, false);
						// Example: progress 50 of 100 with a stream maximum of 15 sets volume 7.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((bar
								.getProgress() / (bar.getMax() * 1.0)) * (mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC))), 0);
				}

				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
						// Skips programmatic changes such as the setProgress in show.
						if (fromuser)
								onVolumeSlide(progress);
				}
		};

		public void stopTimer() {
				if (mTimer != null)
						mTimer.cancel();
		}

		public int getLayout() {
				return layout;
		}

		public void setLayout(int layout) {
				this.layout = layout;
		}

		/**
		 * The adapter receives this list only when popAwindow first creates it.
		 */
		public void setClarityResources(List<Map<String, String>> resources) {
				this.resources = resources;
		}

		View v;

		private PopupWindow window;

		private void popAwindow(View parent) {
				if (this.resources != null) {
						// The popup and its list are built once and then reused on every later
						// click.
						if (window == null) {
								LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								v = inflater.inflate(R.layout.popupwindow, null);
								GridView list = (GridView) v.findViewById(R.id.lv);
								list.setNumColumns(1);
								if (adapter == null) {
										adapter = new ClarityAdapter(context);
										adapter.setData(this.resources);
								}
								list.setAdapter(adapter);
								list.setFocusableInTouchMode(true);
								list.setFocusable(true);
								list.setOnItemClickListener(listClickListener);
								window = new PopupWindow(v, context.getResources().getDimensionPixelOffset(
										R.dimen.mini_popupwindow_width),
										context.getResources().getDimensionPixelOffset(R.dimen.mini_popupwindow_height));
						}
						window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_bg));
						window.setFocusable(true);
						window.setOutsideTouchable(false);
						window.update();
						int[] location = new int[2];
						parent.getLocationOnScreen(location);

						// 弹窗显示在按钮正上方，水平居中
						window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - window.getWidth() / 2
								+ parent.getWidth() / 2, location[1] - window.getHeight());
				}
		}

		AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Dismisses the popup, marks the chosen row, replays its url through the
						// controller and refreshes the clarity icon.
						window.dismiss();
						adapter.setSelectPosition(position);
						adapter.notifyDataSetChanged();
						Map<String, String> data = resources.get(position);
						controller.rePlay(data.get("url"), -1);

						updateBtnClarityScreen();
				}
		};

		public void enabledSeekBar(boolean enabled) {
				mProgress.setEnabled(enabled);
				// show reads this flag to choose between running the progress loop and zeroing the
				// bar.
				enabledSeekBar = enabled;
		}

		/**
		 * 
		 * @category 计时任务，回看时每秒推进进度
		 */
		class MyTimerTask extends TimerTask {
				public void run() {

						if (!userSeeking && isRebroadcast && player.isPlaying()) {
								if (second < (3600 * 2))
										second = second + 1;
				// The count is capped at the bar's 7200 maximum.
				mProgress.setProgress(Math.min(second, 3600 * 2));
		  }

	  }
  }

}
