/*
 * Declares fields matching MediaController's player, controller, view, widget and quality-popup
 * references, plus the same show/hide message codes and default delay. It holds no methods, so
 * nothing here assigns or reads them.
 */
package com.ng.activity.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MediaControllerTest extends BaseMediaController {

	private IMediaPlayer player;
	private Context context;

	private View view;

	/**
	 * Starts false, and no code here changes it.
	 */
	private boolean isRebroadcast = false;

	private IController controller;

	public ProgressBar mProgress;
	private TextView mEndTime;
	public TextView mCurrentTime;
	private TextView tvTime, tvTitle;
	private View ivBatterLevel;
	public static final int DEFAULT_SHOWLENG = 3000;
	private SeekBar sbSound;

	public ImageButton btnPlay, btnClarityScreen, btnFullScreen;
	public View btnSwithPlayer;

	private String url;
	private TextView tvPlayTime;
	private List<Map<String, String>> resources;

	private PopupWindow window;

	public static final int MSG_SHOW = 1;
	public static final int MSG_HIDE = 2;
}
