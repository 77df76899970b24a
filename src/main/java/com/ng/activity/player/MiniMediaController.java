/*
 * Drives a small on-video control bar inside the passed-in controllerView: play/pause, player
 * switch, a clarity picker popup, a seek bar with time labels and a loading spinner. One Handler
 * runs three messages: MSG_SHOW_PROGRESS repolls the player every 500 ms, and MSG_HIDE fades the
 * bar out, with each show(timeout, …) call replacing any pending hide. onCreate must supply the
 * IMediaPlayer and IController before show, hide or clicks do anything with playback.
 * setClarityResources feeds the list that the popup, its adapter and the clarity icon all read.
 */
package com.ng.activity.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.data.adapter.ClarityAdapter;

import java.util.List;
import java.util.Map;

import org.ql.utils.QLStringUtils;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;

import smc.ng.ydtv.a.R;

public class MiniMediaController extends BaseMediaController {

  public static final int          MSG_SHOW          = 1;
  public static final int          MSG_HIDE          = 2;
  public static final int          MSG_SHOW_PROGRESS = 3;

  /**
   * Delay in milliseconds before the bar auto-hides after an interaction; hide(false) multiplies
   * it by three (9000 ms) when it postpones hiding.
   */
  public static final int          DEFAULT_SHOWLENG  = 3000;
  private int                      layout;
  private View                     controllerView;

  private IController              controller;
  View                             v;

  private Handler                  handler;
  /**
   * Set for the length of a seek-bar drag so the polling handler does not overwrite the thumb
   * position or the time labels the user is dragging.
   */
  private boolean                  userSeeking;
  /**
   * Duration in milliseconds, captured in show() only while the player is playing; the seek math
   * in mSeekListener scales by it, so while it is still 0 every computed seek target is 0.
   */
  private int                      mDuration;
  public ImageButton               btnPlay;
  public ImageButton               btnSwithPlayer;
  public ImageButton               btnClarityScreen;
  private ProgressBar              mProgress;

  private TextView                 mEndTime;
  private TextView                 mCurrentTime;
  private TextView                 tvTime;
  private AudioManager             mAM;
  private TextView                 mInfoView;
  private IMediaPlayer             player;

  private Animation                media_control_alpha_out;
  private Animation                media_control_alpha_in;
  private Animation                media_control_translate_out;
  private Animation                media_control_translate_in;
  private Animation                playerLoaddin;
  private RelativeLayout.LayoutParams params;

  private Context context;
  private GestureDetector mGestureDetector;

  /**
   * Feeds every touch into mGestureDetector and always consumes it, so double taps reach
   * MyGestureListener.
   */
  private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      mGestureDetector.onTouchEvent(event);
      return true;
    }
  };

  public MiniMediaController(Context context, View controllerView, SurfaceView surfaceView) {
    this.context = context;

    this.controllerView = controllerView;

    // The handler is built before anything can post MSG_HIDE or MSG_SHOW_PROGRESS to it.
    initHandler();
    initView();

    mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    initAnimation();
    
    mGestureDetector = new GestureDetector(context, new MyGestureListener());

  }

  @SuppressWarnings("deprecation")
  private void initAnimation() {
    media_control_alpha_out = AnimationUtils.loadAnimation(context, R.anim.media_control_alpha_out);
    // When the fade-out ends, the whole controller view becomes INVISIBLE, which is the state that
    // show(boolean) and isShowing() test.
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
    // Animation for the loading view; the linear interpolator keeps its rate constant instead of
    // easing in and out.
    playerLoaddin = AnimationUtils.loadAnimation(context, R.anim.player_loading);
    LinearInterpolator lir = new LinearInterpolator();
    playerLoaddin.setInterpolator(lir);
  }

  /***
   * 显示loading
   * 
   * @param b
   */
  public void showPlayerLoadding(boolean b) {
    if (b) {
      controllerView.findViewById(R.id.loading_view_mini).setVisibility(View.VISIBLE);
      controllerView.findViewById(R.id.loading_view_mini).startAnimation(playerLoaddin);
      // 3000 * 10000 ms is 30,000,000 ms, about 8.3 hours, so the bar stays up unless something
      // else hides it.
      show(3000 * 10000, false, "showPlayerLoadding");
    } else {
      controllerView.findViewById(R.id.loading_view_mini).clearAnimation();
      controllerView.findViewById(R.id.loading_view_mini).setVisibility(View.GONE);
      show(3000 * 10000, false, "showPlayerLoadding");
    }
  }

  /**
   * Must be called before playback paths are used: the handler, show and hide skip work while
   * player is null, and the button listener does nothing while controller is null.
   */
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
      if (mProgress instanceof SeekBar) {
        SeekBar seeker = (SeekBar) mProgress;
        seeker.setOnSeekBarChangeListener(mSeekListener);
      }
    }

    mEndTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_total);
    mCurrentTime = (TextView) controllerView.findViewById(R.id.mediacontroller_time_current);

    tvTime = (TextView) controllerView.findViewById(R.id.showTvTime_mini);
    // Width and height are read at construction, so they are 0 if the container has not been laid
    // out yet. These params are reused to position tvTime during a seek drag.
    params = new RelativeLayout.LayoutParams(controllerView.findViewById(R.id.rl_mini_videoview).getWidth(), controllerView.findViewById(R.id.rl_mini_videoview).getHeight());

  }

  @SuppressLint("HandlerLeak")
  private void initHandler() {
    handler = new Handler() {
      // Records whether the player was playing at the previous tick; progress is drawn only when
      // that was true, so the first tick after a resume only records the state.
      private boolean ischange;
      public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SHOW:
          show(true);
          break;
        case MSG_HIDE:
          hide(false);
          break;
        case MSG_SHOW_PROGRESS:
          if (!userSeeking && mProgress.isEnabled() && player != null && player.isPrepared()) {
            // 仅当上一次检查时正在播放才更新进度
            if (ischange) {
              // Progress uses a 0–1000 scale: at 30,000 ms of 120,000 ms it is 30000 / 120000 *
              // 1000 = 250.
              int progress = (int) (player.getCurrentPosition() * 1.0 / player.getDuration() * 1000);
              mProgress.setProgress(progress);
              mCurrentTime.setText(QLStringUtils.generateTime(player.getCurrentPosition()));
              mEndTime.setText(QLStringUtils.generateTime(player.getDuration()));
            }

            ischange = player.isPlaying();
          }
          // Re-posts itself every 500 ms whether or not this tick updated anything; only removing
          // the message in hideProgress() or showProgress() ends or restarts the loop.
          sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 500);
          break;
        }
      }
    };
  }

  // ----------------------------------------------------------------------
  // Seekbar

  private View.OnClickListener mButtonListener = new View.OnClickListener() {
    public void onClick(View v) {
      if (controller != null) {
        switch (v.getId()) {
        case R.id.mini_mediacontroller_play_pause:

          boolean isPaused = false;// 没有结束
          Object tag = v.getTag();

          // The tag is parsed as an integer. The click is forwarded only when that value equals 23
          // or the player is currently playing; otherwise nothing is forwarded, but the auto-hide
          // timer is still reset below.
          if ((tag != null && 23 == Integer.parseInt(String.valueOf(tag))) || player.isPlaying()) {
            isPaused = true;
          }

          if (isPaused) {
            controller.onPlayButtonClick(v);
          }
          break;
        case R.id.mini_mediacontroller_switch_player:
          controller.onSwitchPlayerButtonClick(v);
          break;
        case R.id.mini_mediacontroller_clarity:
          // With fewer than two entries there is nothing to switch to, so a toast appears instead
          // of the popup; a null list falls through to popAwindow, which then shows nothing.
          if (resources != null && resources.size() < 2) {
            QLToastUtils.showToast(context, "没有可选的清晰度");
          } else {
            popAwindow(v);
          }
          // Keeps the bar visible for 300,000 ms (five minutes) while the popup is up, and returns
          // so the shorter default timeout below does not replace it.
          show(3000 * 100, false, "clarityButtonListener");;
          return;
        }

        show(DEFAULT_SHOWLENG, false, "mButtonListener");
      }
    }
  };

  private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
    public void onStartTrackingTouch(SeekBar bar) {
      // Keeps the bar up for 3,000,000 ms (50 minutes) during the drag; onStopTrackingTouch
      // restores the default timeout.
      show(3000 * 1000, false, "OnSeekBarChangeListener");
      if (mInfoView != null) {
        mInfoView.setText("");
        mInfoView.setVisibility(View.VISIBLE);
      }
      if (tvTime != null) {

        tvTime.setText(mCurrentTime.getText());

        // Places the time bubble above the seek bar. Its left margin is the current-time label
        // width minus half the bubble width, e.g. 80 - 60/2 = 50 px. Its top margin is the
        // container height minus the seek-bar height minus the bubble height.
        params.setMargins(mCurrentTime.getWidth() - tvTime.getWidth() / 2, controllerView.findViewById(R.id.rl_mini_videoview).getHeight() - mProgress.getHeight() - tvTime.getHeight(), 0, 0);
        tvTime.setLayoutParams(params);
        tvTime.setVisibility(View.VISIBLE);
      }
      userSeeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      // Converts the 0–1000 progress back to milliseconds: progress 250 of a 120,000 ms duration
      // gives 30,000 ms, shown as the drag preview in every time label.
      int seekTimes = (int) (mDuration * (progress / 1000.0));

      String timeTemp = QLStringUtils.generateTime(seekTimes);

      if (mInfoView != null) {
        mInfoView.setText(timeTemp);
      }

      if (mCurrentTime != null) {
        mCurrentTime.setText(timeTemp);
      }

      if (tvTime != null) {
        tvTime.setText(mCurrentTime.getText());
      }

    }

    public void onStopTrackingTouch(SeekBar bar) {
      // Seeks only when the drag ends, using the same scaling as onProgressChanged, so
      // intermediate drag positions never reach the player.
      int seekTimes = (int) (mDuration * (bar.getProgress() / 1000.0));
      player.seekTo(seekTimes);
      if (mInfoView != null) {
        mInfoView.setText("");
        mInfoView.setVisibility(View.GONE);
      }
      show(DEFAULT_SHOWLENG, false, "OnSeekBarChangeListener");;

      if (tvTime != null) {
        tvTime.setText(mCurrentTime.getText());
        tvTime.setVisibility(View.GONE);
      }
      userSeeking = false;
    }
  };

  public boolean isShowing() {
    return controllerView.getVisibility() == View.VISIBLE;
  }

  public void updateBtnClarityScreen() {
    // The icon follows the adapter's selected entry by its "name" value; a name matching none of
    // the four labels leaves the previous icon in place.
    if (adapter != null && resources != null && resources.size() >= 1) {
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
      QLLog.e("adapter.getSelectPosition()-->" + adapter.getSelectPosition() + "  " + name);
    }

  }

  public void show(boolean user) {
    // Animations run only when the bar goes from hidden to visible and the call is user-initiated;
    // an already visible bar is just refreshed.
    if (controllerView.getVisibility() != View.VISIBLE) {
      controllerView.setVisibility(View.VISIBLE);
      if (user) {
        controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_in);
        controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_in);
      }
    }
    if (player != null) {
      if (player.isPlaying()) {
        mDuration = (int) player.getDuration();
      }

      // With the seek bar disabled, no polling is started and both labels show zero.
      if (mProgress.isEnabled()) {
        showProgress();
      } else {
        mEndTime.setText(QLStringUtils.generateTime(0L));
        mCurrentTime.setText(QLStringUtils.generateTime(0L));
      }
      updateBtnClarityScreen();
    }
  }

  public void show(int timeout, boolean user, String method) {
    show(user);
    QLLog.e("hide delayed -->" + timeout / 1000 + "s   call at" + method);
    // Removing the pending hide first means the most recent call's timeout wins: a 3000 ms call
    // made after a 300,000 ms one hides the bar after 3000 ms.
    handler.removeMessages(MSG_HIDE);
    handler.sendEmptyMessageDelayed(MSG_HIDE, timeout);
  }
  
  public void hidePopwind() {
    if(window != null && window.isShowing()){
      window.dismiss();
    }
  }

  public void hide(boolean user) {
    
    if(window != null && window.isShowing()){
      window.dismiss();
    }
    
    if (player != null) {
      // Automatic hides only go ahead while the player is playing and prepared; otherwise, for
      // example while paused, the hide is retried in 9000 ms so the controls stay on screen. A
      // user hide always goes ahead.
      if ((player.isPlaying() && player.isPrepared()) || user) {
        hideProgress();
        controllerView.findViewById(R.id.lybottom).startAnimation(media_control_alpha_out);
        controllerView.findViewById(R.id.rl_seekbar).startAnimation(media_control_translate_out);
      } else {
        handler.sendEmptyMessageDelayed(MSG_HIDE, DEFAULT_SHOWLENG * 3);
      }
    }
  }

  public void hide() {
    // Cancels the scheduled auto-hide so it cannot fire again after this forced hide.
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

  public void destroy() {
    hide();
  }

  public int getLayout() {
    return layout;
  }

  public void setLayout(int layout) {
    this.layout = layout;
  }

  // 清晰度列表
  private List<Map<String, String>> resources;

  /**
   * Creates the adapter lazily, so the list can be set before the popup is first opened; the same
   * adapter is later attached to the popup grid.
   */
  public void setClarityResources(List<Map<String, String>> resources) {
    this.resources = resources;

    if (adapter == null) {
      adapter = new ClarityAdapter(context);
    }
    adapter.setData(resources);
    adapter.notifyDataSetChanged();
  }

  private PopupWindow window;
  AdapterView.OnItemClickListener  listClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Dismisses the popup, marks the picked row, and restarts playback with that entry's "url"
      // value through controller.rePlay. It then sets the clarity icon to match the new selection.
      window.dismiss();
      adapter.setSelectPosition(position);
      adapter.notifyDataSetChanged();
      controller.rePlay(resources.get(position).get("url"), -3);
      updateBtnClarityScreen();
    }
  };

  private void popAwindow(View parent) {
    if (resources != null) {
      // The popup and its grid are built once and reused; later calls only reapply the background,
      // focus and position.
      if (window == null) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = mLayoutInflater.inflate(R.layout.popupwindow, null);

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

        window = new PopupWindow(v, context.getResources().getDimensionPixelOffset(R.dimen.mini_popupwindow_width), context.getResources().getDimensionPixelOffset(R.dimen.mini_popupwindow_height));
      }

      window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_bg));

      window.setFocusable(true);
      window.setOutsideTouchable(false);
      window.update();

      int[] location = new int[2];
      parent.getLocationOnScreen(location);
      // Centers the popup horizontally over the button and puts its bottom edge at the button's
      // top. For a button at x=500 that is 40 px wide, with a 200 px popup: 500 - 100 + 20 = 420.
      window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - window.getWidth() / 2 + parent.getWidth() / 2, location[1] - window.getHeight());

    }
  }
  
  public void enabledSeekBar(boolean enabled) {
    this.mProgress.setEnabled(enabled);
  }
  
  private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (controller != null) {
        // Passes the field v as the clicked view; it holds the inflated popup view once popAwindow
        // has built it and is null before that.
        controller.onSwitchPlayerButtonClick(v);
      }
      return true;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
      return super.onScroll(e1, e2, distanceX, distanceY);
    }
  }

}
