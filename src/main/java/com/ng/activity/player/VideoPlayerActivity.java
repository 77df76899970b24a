/*
 * Plays every content type on one screen and handles the fee gate, pre-roll ads and the two
 * controller sizes. onCreate reads the intent and builds the player, controllers and tabs, then
 * starts loadContent and checkFee side by side. Loaders only record a source through playContent;
 * playContentIfReady starts it once paid is true, the pre-roll has ended and no ad is playing, so
 * the async paths may finish in any order. Live and replay content use the Bc controllers and
 * everything else the ordinary pair; each ctrl helper picks the pair by the broadcast flag, and
 * only one pair is ever created.
 */
package com.ng.activity.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.activity.player.fragments.AlbumFragment;
import com.ng.activity.player.fragments.BaseFragment;
import com.ng.activity.web.BrowserActivity;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.data.manager.AccountManager;
import com.ng.helpers.PrefsHelper;
import com.ng.superuser.Superuser;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.VideoController;
import com.jalnefen.pms.core.pojo.AdsImg;
import com.jalnefen.pms.core.pojo.AdsInfo;
import com.jalnefen.pms.core.pojo.AlbumInfo;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.GatherVideo;
import com.jalnefen.pms.core.pojo.OriginalVideo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.core.pojo.VideoInfo;
import com.jalnefen.pms.core.pojo.VideoMedia;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.activity.customtitle.FragmentActivitys;
import org.ql.activity.customtitle.Screen;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.utils.network.QLNetworkTool;
import org.ql.views.gifview.GifView;
import org.ql.views.pagerindicator.TabPageIndicator;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * 视频播放页. One screen for every playable content type: single video (1, 14), album (12),
 * original video (7), gathered video (9), live channel (4) and a direct url or local file. The top
 * holds the video with a mini controller and the tabs; the full-screen mode shows the full
 * controller. Content that is not free (feeFlag != 0) goes through Superuser.isSuper first and is
 * never played unless that check answers true.
 */
public class VideoPlayerActivity extends FragmentActivitys implements IController {

	private static final String TAG = "视频播放";

	/** 缩放模式：适应高度、适应宽度、铺满 */
	public static final int LAYOUT_HEIGHT = 12;
	/**
	 * onSwitchLayout cycles through 12, 13, 14 and back to 12, and each value is also passed to
	 * both controllers of the active pair.
	 */
	public static final int LAYOUT_WIDTH = 13;
	public static final int LAYOUT_FULL = 14;

	/**
	 * The ordinary pair is created only when broadcast is false and the Bc pair only when it is
	 * true, so the other pair stays null.
	 */
	public MediaController mediaController;
	public MiniMediaController miniMediaController;
	public BcMediaController bcMediaController;
	public BcMiniMediaController bcMiniMediaController;

	/**
	 * The episode buttons belong to the full controller view and start disabled. The live button
	 * starts hidden; clicked with a channel loaded, it returns to the live stream.
	 */
	public View btnLastOne, btnNextOne, btnLivePlay;

	/**
	 * Detail objects filled by the loader that matches contentType: videoInfo for 1 and 14,
	 * albumInfo for 12, originalVideo for 7, gatherVideo for 9, channelInfo for 4. download reads
	 * them.
	 */
	public VideoInfo videoInfo;
	public AlbumInfo albumInfo;
	public OriginalVideo originalVideo;
	public GatherVideo gatherVideo;
	public BroadcastChannel channelInfo;

	/**
	 * Wrapper over the intent data, read in readIntent; a video type of 0 is changed to 1 there.
	 */
	private CommonalityInfo info;
	/**
	 * One player serves both the pre-roll and the content. setSource stops and resets it before
	 * every source after the first.
	 */
	private IMediaPlayer player;
	private FragmentAdapter adapter;
	/**
	 * Null until the ads request returns an AdsInfo. Code outside the ad path checks it for null
	 * before use.
	 */
	private AdsController adsController;
	private DirectionSensor directionSensor;
	private QLAsyncImage asyncImage;
	private QLHttpUtil httpVideoInfo;

	private View rootView, videoLayout, adsLayout, fullPlayer, miniPlayer, screenLock;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Poster that stays visible until content, not an ad, starts playing.
	 */
	private ImageView videoCover;

	/** 直接地址播放(本地文件、下载完成的视频、网页传入的地址) */
	private boolean simpleMode;
	/** 直播频道或回看地址，使用Bc控制器 */
	private boolean broadcast;
	/**
	 * The item the screen was opened for. playContentId and playContentType hold the source queued
	 * or playing now, which differs for album episodes.
	 */
	private int contentId;
	private int contentType;
	private int layoutMode = LAYOUT_HEIGHT;

	/** null: 付费检查未完成; false: 未付费，不播放 */
	private Boolean paid;
	/**
	 * Set once the pre-roll has ended or turned out not to exist; content waits until then.
	 */
	private boolean adsDone;
	/**
	 * True while the player holds the ad video, so errors and completion end the ad instead of the
	 * content.
	 */
	private boolean playingAds;
	/**
	 * False until the first setSource. Before that, play clicks are ignored and onDestroy does not
	 * stop the player.
	 */
	private boolean sourceSet;
	/**
	 * Queued content address. It is cleared when handed to the player, so each queued source
	 * starts only once.
	 */
	private String contentUrl;
	private int playContentId;
	private int playContentType;
	/**
	 * Position to restore after the next prepare when the clarity changes; -1 or 0 means no seek.
	 */
	private long seekAfterPrepared = -1;
	/** 回看时的 begin=...&end=... 参数 */
	private String replayQuery;

	/**
	 * Game attached to the video by the intent extra "game"; null hides the game bar.
	 */
	private GameInfo game;
	private View gameBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreen(Screen.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vitamio_player);

		// Must come first, because the views, player, controllers and tabs below depend on info,
		// simpleMode, broadcast and contentType set there.
		readIntent();
		// The clarity adapter is static and shared by every controller; each screen starts with
		// its own.
		BaseMediaController.adapter = new ClarityAdapter(this);
		asyncImage = new QLAsyncImage(this);

		initViews();
		// The player must exist before initControllers hands it to the controllers and before the
		// surface callback can attach it.
		initPlayer();
		initControllers();
		initTabs();
		initGameBar();

		// Created after the views; onResume registers it and onPause unregisters it.
		directionSensor = new DirectionSensor(this);
		if (info.getPlayMode() == 2) {
			// Opened full screen (a channel from a web page).
			directionSensor.setState(DirectionSensor.STATE.SPECIFIED);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Runs in both start modes so view heights and controller visibility match. adsController
		// is still null here, so no ad overlay is shown or hidden.
		setFullScreen(info.getPlayMode() == 2);

		// Content loading and the fee check run in parallel. playContentIfReady joins them, and
		// whichever answers last starts playback.
		loadContent();
		checkFee();
	}

	private void readIntent() {
		Intent intent = getIntent();
		info = new CommonalityInfo(this);
		// A type of 0 means the intent gave none, and the content is treated as a single video
		// (1).
		if (info.getVideoType() == 0) {
			info.setVideoType(1);
		}
		// Any non-empty url selects direct-address playback, and loadContent then fetches no
		// detail.
		simpleMode = !TextUtils.isEmpty(info.getUrl());
		contentId = info.getVideoId();
		contentType = info.getVideoType();
		// The Bc controllers serve a live channel (type 4) loaded by id, or a direct url marked as
		// a replay. A direct url of type 4 without replay mode uses the ordinary pair.
		broadcast = (!simpleMode && 4 == contentType) || (simpleMode && info.isReplayMode());
		String title = intent.getStringExtra(CommonalityInfo.EXTRA_VIDEO_TITLE);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		// instanceof also rejects a missing extra, since null is not an instance of anything.
		if (intent.getSerializableExtra("game") instanceof GameInfo) {
			game = (GameInfo) intent.getSerializableExtra("game");
		}
		QLLog.e(TAG, "id=" + contentId + " type=" + contentType + " feeFlag=" + info.getFeeFlag() + " url="
				+ info.getUrl());
	}

	private void initViews() {
		rootView = findViewById(R.id.vitamio_player);
		videoLayout = findViewById(R.id.fl);
		adsLayout = findViewById(R.id.ads_layout);
		fullPlayer = findViewById(R.id.ic_palyer);
		miniPlayer = findViewById(R.id.ic_mini_palyer);
		screenLock = findViewById(R.id.screen_lock);
		videoCover = (ImageView) findViewById(R.id.video_pic_cover);
		surfaceView = (SurfaceView) findViewById(R.id.sf_videoview);
		// Keeps the current surface so a player attached later can use it. The holder is cleared
		// when the surface goes away, so a dead one is never attached.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				if (player != null) {
					// The player already exists when the surface appears after initPlayer, so it
					// is attached here.
					player.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceHolder = null;
			}
		});
		// A tap on the picture shows or hides the controller of the current mode.
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ctrlIsShowing()) {
					ctrlHide();
				} else {
					ctrlShow(DEFAULT_SHOW);
				}
			}
		});
		screenLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the lock state. A missing tag counts as unlocked, so the first tap
				// locks.
				boolean lock = !Boolean.TRUE.equals(screenLock.getTag());
				screenLock.setTag(lock);
				((ImageView) screenLock).setImageResource(lock ? R.drawable.screen_lock : R.drawable.screen_unlock);
				if (lock) {
					directionSensor.setLockListener(new DirectionSensor.LockDirectionChangeListener() {
						@Override
						public void lockScreen() {
							QLLog.e(TAG, "屏幕方向已锁定");
						}
					});
					// While locked the sensor is in LOCK state, and its listener only logs.
					directionSensor.setState(DirectionSensor.STATE.LOCK);
				} else {
					directionSensor.setState(DirectionSensor.STATE.NORMAL);
				}
			}
		});
		btnLivePlay = findViewById(R.id.btn_live);
		btnLivePlay.setVisibility(View.GONE);
		btnLivePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到直播
				if (channelInfo != null) {
					// Rebuilds the live clarity list (type 1) without a callback. Clearing
					// playingTime makes rePlay treat flags -1 as going live rather than as another
					// clarity for a replay.
					resetClarityResources(1, null);
					FragmentAdapter.playingTime = null;
					rePlay(BaseMediaController.adapter.getVideoUrl(), -1);
					// Every tab is refreshed so the programme marks follow the switch to live.
					notifyLiveTabs();
				}
			}
		});
	}

	private void initPlayer() {
		player = MediaPlayerManager.getMediaPlayer(this, info.getUrl());
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				onPlayerPrepared();
			}
		});
		player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					// Buffering start and end toggle the loading view in both controllers of the
					// active pair.
					ctrlShowLoading(true);
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					ctrlShowLoading(false);
					break;
				case IMediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
					// The rate view is looked up on every event and may be missing; extra is shown
					// with a kb/s suffix.
					TextView rate = (TextView) findViewById(R.id.tvBufferpercent);
					if (rate != null) {
						rate.setText(extra + "kb/s");
					}
					break;
				default:
					break;
				}
				// Every info event is reported as handled.
				return true;
			}
		});
		player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			}
		});
		player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				onPlayerCompletion();
			}
		});
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				QLLog.e(TAG, "播放出错 what=" + what + " extra=" + extra);
				ctrlShowLoading(false);
				// An error while the pre-roll plays ends the ad and moves on to the content. A
				// content error only shows a toast, and not even that when the screen is closing.
				if (playingAds) {
					// A broken pre-roll is skipped.
					finishAdsVideo();
				} else if (!isFinishing()) {
					QLToastUtils.showToast(VideoPlayerActivity.this, "视频播放失败");
				}
				return true;
			}
		});
		// Attaches at once only if the surface already exists; otherwise surfaceCreated does it.
		if (surfaceHolder != null) {
			player.setDisplay(surfaceHolder);
		}
	}

	private void initControllers() {
		View fullView = findViewById(R.id.video_control);
		View miniView = findViewById(R.id.rl_mini_videoview);
		// Both controllers of the chosen family get the same player and this activity as callback.
		// The live pair starts with seeking off, and startReplay turns it on.
		if (broadcast) {
			bcMediaController = new BcMediaController(this, fullView);
			bcMiniMediaController = new BcMiniMediaController(this, miniView, surfaceView);
			bcMediaController.setOtherView(screenLock);
			bcMediaController.onCreate(player, this);
			bcMiniMediaController.onCreate(player, this);
			bcMediaController.enabledSeekBar(false);
			bcMiniMediaController.enabledSeekBar(false);
		} else {
			mediaController = new MediaController(this, fullView);
			miniMediaController = new MiniMediaController(this, miniView, surfaceView);
			mediaController.setOtherView(screenLock);
			mediaController.onCreate(player, this);
			miniMediaController.onCreate(player, this);
		}
		// Both controllers start in fit-height mode.
		ctrlSetLayout(layoutMode);
		// The episode buttons are looked up in the full controller view, whichever family is in
		// use.
		btnLastOne = fullView.findViewById(R.id.mediacontroller_back);
		btnNextOne = fullView.findViewById(R.id.mediacontroller_forword);
		// Only an album has episodes; AlbumFragment enables the arrows.
		btnLastOne.setEnabled(false);
		btnNextOne.setEnabled(false);
		// A title from the intent is shown at once; the content loaders replace it later.
		if (!TextUtils.isEmpty(getTitle())) {
			ctrlSetTitle(getTitle().toString());
		}
	}

	private void initTabs() {
		View tabs = findViewById(R.id.ly_indicator);
		// Direct-url playback passes type 0 instead of the content type. If the adapter then has
		// no pages, the tab strip is hidden.
		int tabType = simpleMode ? 0 : contentType;
		int tabId = contentId;
		adapter = new FragmentAdapter(getSupportFragmentManager(), this, tabId, tabType, this);
		if (adapter.getCount() == 0) {
			tabs.setVisibility(View.GONE);
			return;
		}
		PlayerPager pager = (PlayerPager) findViewById(R.id.pager);
		// Keeps every page alive, so switching tabs never rebuilds a page.
		pager.setOffscreenPageLimit(adapter.getCount());
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		if (4 == tabType) {
			// Index 3 is today.
			pager.setCurrentItem(3);
			indicator.setCurrentItem(3);
		}
	}

	/**
	 * A game video carries its game: the bar offers download, pause, resume, install or open.
	 */
	private void initGameBar() {
		gameBar = findViewById(R.id.ly_welcome_h);
		if (game == null) {
			gameBar.setVisibility(View.GONE);
			return;
		}
		gameBar.setVisibility(View.VISIBLE);
		((TextView) gameBar.findViewById(R.id.video_title)).setText(game.getGameName());
		final ImageView icon = (ImageView) gameBar.findViewById(R.id.iv_icon_h);
		// The icon comes either straight from the cache or later through the callback.
		Bitmap bmp = asyncImage.loadImage(game.getIconUrl(), new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBmp, String imageUrl) {
				if (imageBmp != null) {
					icon.setImageBitmap(imageBmp);
				}
			}
		});
		if (bmp != null) {
			icon.setImageBitmap(bmp);
		}
		gameBar.findViewById(R.id.btn_downloadGame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterSdk sdk = GameCenterSdk.getInstance();
				// Each click acts on the current SDK state: it pauses a pending or running
				// download, resumes a paused one, installs a finished one, opens an installed
				// game, and otherwise starts a download. The bar is then redrawn from a fresh
				// status query.
				switch (sdk.checkDownloadStatus(VideoPlayerActivity.this, game)) {
				case GameCenterSdk.DOWNLOAD_PENDING:
				case GameCenterSdk.DOWNLOAD_RUNNING:
					sdk.pauseDownload(VideoPlayerActivity.this, game);
					break;
				case GameCenterSdk.DOWNLOAD_PAUSED:
					sdk.resumeDownload(VideoPlayerActivity.this, game);
					break;
				case GameCenterSdk.DOWNLOAD_SUCCESSFUL:
					sdk.installGame(VideoPlayerActivity.this, game);
					break;
				case GameCenterSdk.APK_ISINSTALLED:
					sdk.openGame(VideoPlayerActivity.this, game);
					break;
				default:
					sdk.startDownload(VideoPlayerActivity.this, game);
					break;
				}
				updateGameBar(sdk.checkDownloadStatus(VideoPlayerActivity.this, game));
			}
		});
		gameBar.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterSdk.getInstance().deleteDownload(VideoPlayerActivity.this, game);
				// After a delete the bar shows the not-found state without asking the SDK again.
				updateGameBar(GameCenterSdk.DOWNLOAD_NOTFOUND);
			}
		});
		// The first state comes from the intent's status extra, default not found; onResume
		// refreshes it from the SDK.
		updateGameBar(getIntent().getIntExtra("status", GameCenterSdk.DOWNLOAD_NOTFOUND));
	}

	private void updateGameBar(int status) {
		if (gameBar == null || game == null) {
			return;
		}
		Button btn = (Button) gameBar.findViewById(R.id.btn_downloadGame);
		ProgressBar progress = (ProgressBar) gameBar.findViewById(R.id.download_progress);
		View delete = gameBar.findViewById(R.id.btn_delete);
		// Progress and delete are hidden first, so each case only turns on what it needs.
		progress.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);
		switch (status) {
		case GameCenterSdk.DOWNLOAD_PENDING:
		case GameCenterSdk.DOWNLOAD_RUNNING:
			btn.setText("暂停");
			progress.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			break;
		case GameCenterSdk.DOWNLOAD_PAUSED:
			btn.setText("继续");
			delete.setVisibility(View.VISIBLE);
			break;
		case GameCenterSdk.DOWNLOAD_SUCCESSFUL:
			btn.setText("安装");
			delete.setVisibility(View.VISIBLE);
			break;
		case GameCenterSdk.APK_ISINSTALLED:
			btn.setText("打开");
			break;
		case GameCenterSdk.DOWNLOAD_FAILED:
			btn.setText("重试");
			break;
		// Not found and any unknown status show the download label.
		default:
			btn.setText("下载");
			break;
		}
	}

	// ------------------------------------------------------------------ content

	/**
	 * Loads what the screen shows for its type. Playback itself waits for the fee check.
	 */
	private void loadContent() {
		// A direct url gets one clarity entry and is queued at once; it still waits for the fee
		// check and the ads.
		if (simpleMode) {
			List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
			ress.add(clarity("标清", info.getUrl()));
			ctrlSetClarity(ress);
			if (broadcast) {
				// Replay urls go through startReplay so their begin and end times are read.
				startReplay(info.getUrl(), contentId);
			} else {
				playContent(info.getUrl(), contentId, contentType);
			}
			return;
		}
		switch (contentType) {
		case 1:
		case 14:
			loadVideoDetail();
			break;
		case 12:
			loadAlbumDetail();
			break;
		case 7:
			loadDetail("获取原创视频详情", "/pms-service/original/video_detail", new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					// Each detail callback ignores an empty reply and a closing screen.
					if (reply.getReplyMsg() == null || isFinishing()) {
						return;
					}
					originalVideo = Public.getGson().fromJson(reply.getReplyMsgAsString(), OriginalVideo.class);
					if (originalVideo != null) {
						setVideoTitle(originalVideo.getDescription());
						// The source path may lack a scheme; fullUrl makes it absolute before it
						// is queued.
						playSingleUrl(fullUrl(originalVideo.getVideoSrc()));
						adapter.notifyDataSetChangedAll();
					}
				}
			});
			break;
		case 9:
			loadDetail("获取采集视频详情", "/pms-service/gather/video/video_detail", new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					if (reply.getReplyMsg() == null || isFinishing()) {
						return;
					}
					gatherVideo = Public.getGson().fromJson(reply.getReplyMsgAsString(), GatherVideo.class);
					// The name and the media are read from the same reply as a video's.
					VideoInfo media = Public.getGson().fromJson(reply.getReplyMsgAsString(), VideoInfo.class);
					if (gatherVideo != null && media != null) {
						setVideoTitle(media.getName());
						// Playback entries only, so media with usage code "1" are left out.
						List<Map<String, String>> ress = mediaResources(media, false);
						ctrlSetClarity(ress);
						if (ress.isEmpty()) {
							QLToastUtils.showToast(VideoPlayerActivity.this, "没有可播放的视频地址");
						} else if (mayUseNetwork()) {
							playContent(BaseMediaController.adapter.getVideoUrl(), contentId, contentType);
						}
						adapter.notifyDataSetChangedAll();
					}
				}
			});
			break;
		case 4:
			loadDetail("获取频道详情", "/pms-service/broadcast/channel_detail", new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					if (reply.getReplyMsg() == null || isFinishing()) {
						return;
					}
					channelInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(), BroadcastChannel.class);
					if (channelInfo != null) {
						// Static slots read by the tab adapter, so they are shared by every
						// instance of this screen: the channel, and no replayed programme yet.
						FragmentAdapter.data = channelInfo;
						FragmentAdapter.playingTime = null;
						setVideoTitle(channelInfo.getChannelName());
						loadVideoImage(channelInfo.getScreenshotURL());
						resetClarityResources(1, null);
						// Starts live playback through rePlay with flags -1.
						rePlay(BaseMediaController.adapter.getVideoUrl(), -1);
						adapter.notifyDataSetChangedAll();
					}
				}
			});
			break;
		default:
			QLToastUtils.showToast(this, "不支持的内容类型");
			break;
		}
	}

	private void loadDetail(String name, String path, QLHttpResult result) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName(name);
		httpUtil.setUrl(Public.getUrl(path));
		Map<String, Object> entity = new HashMap<String, Object>();
		// The id goes as text. The http util is also kept through setHttpVideoInfo.
		entity.put("id", contentId + "");
		httpUtil.setEntity(entity);
		setHttpVideoInfo(httpUtil);
		httpUtil.startConnection(result);
	}

	private void loadVideoDetail() {
		VideoController.detail(this, contentId, new Listener<Boolean, VideoInfo>() {
			@Override
			public void onCallBack(Boolean status, VideoInfo reply) {
				// A null reply counts as failure whatever the status says; the status is not read.
				if (reply == null) {
					QLToastUtils.showToast(VideoPlayerActivity.this, "获取视频信息失败");
					return;
				}
				videoInfo = reply;
				setVideoTitle(reply.getName());
				// Only the first picture is used as the poster.
				if (reply.getVideoPicture() != null && reply.getVideoPicture().size() > 0) {
					loadVideoImage(reply.getVideoPicture().get(0).getVisitPath());
				}
				List<Map<String, String>> ress = mediaResources(reply, false);
				ctrlSetClarity(ress);
				// With no playable media nothing is queued and playback never starts, but the tabs
				// are still refreshed.
				if (ress.size() > 0) {
					String url = BaseMediaController.adapter.getVideoUrl();
					if (mayUseNetwork()) {
						playContent(url, reply.getId(), contentType);
					}
				}
				adapter.notifyDataSetChangedAll();
			}

			@Override
			public boolean isCancel() {
				// Lets VideoController drop the reply once the screen is closing.
				return isFinishing();
			}
		});
	}

	private void loadAlbumDetail() {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取剧集详情");
		httpUtil.setUrl(Public.getUrl("/pms-service/album/album_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		// An album is fetched by the intent's album id, not by contentId.
		entity.put("id", info.getAlbumId() + "");
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() == null || isFinishing()) {
					return;
				}
				albumInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(), AlbumInfo.class);
				if (albumInfo != null) {
					// Episodes are played by the album tab through rePlay(url, videoId).
					setTitle(albumInfo.getAlbumName());
					adapter.notifyDataSetChangedAll();
				}
			}
		});
	}

	/**
	 * Clarity entries of a video: name from mediaUsageDesc, url http then m3u8 then rtsp. For
	 * playing, media with usage code "1" are left out; for downloading, all are kept with their
	 * file names.
	 */
	private List<Map<String, String>> mediaResources(VideoInfo video, boolean download) {
		List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
		// A null media list gives an empty list, never null.
		if (video.getVideoMedias() == null) {
			return ress;
		}
		for (VideoMedia res : video.getVideoMedias()) {
			if (!download && "1".equals(res.getMediaUsageCode())) {
				continue;
			}
			// Each entry takes the http address if present, else m3u8, else rtsp. An entry with
			// all three null is still added, with a null url.
			String url = res.getHttpUrl();
			if (url == null) {
				url = res.getM3u8Url();
			}
			if (url == null) {
				url = res.getRtspUrl();
			}
			Map<String, String> map = clarity(res.getMediaUsageDesc(), url);
			if (download) {
				map.put("fileName", res.getMediaFileName());
			}
			ress.add(map);
		}
		return ress;
	}

	private Map<String, String> clarity(String name, String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Keys come from ClarityAdapter, the type of the shared adapter the controllers read.
		map.put(ClarityAdapter.KEY_NAME, name);
		map.put(ClarityAdapter.KEY_URL, url);
		return map;
	}

	/** Original and gathered videos have one address. */
	private void playSingleUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			QLToastUtils.showToast(this, "没有可播放的视频地址");
			return;
		}
		List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
		ress.add(clarity("标清", url));
		ctrlSetClarity(ress);
		// Off Wi-Fi without permission the single clarity is set but nothing is queued.
		if (mayUseNetwork()) {
			playContent(url, contentId, contentType);
		}
	}

	/** A path without a scheme is a file on the content server. */
	private String fullUrl(String src) {
		// An address containing :// is returned as is. "video/a.mp4" and "/video/a.mp4" both
		// become Public.getUrl("/video/a.mp4"), and an empty source comes back unchanged.
		if (TextUtils.isEmpty(src) || src.indexOf("://") != -1) {
			return src;
		}
		return Public.getUrl(src.startsWith("/") ? src : "/" + src);
	}

	/** Off Wi-Fi, playback starts only when the user allows the mobile network. */
	private boolean mayUseNetwork() {
		if (QLNetworkTool.isWifiConnected(this)) {
			return true;
		}
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		// Settings are per user; with nobody logged in they are read for id -1.
		PrefsHelper ph = new PrefsHelper(this, userInfo == null ? -1 : userInfo.getId());
		// The warning and the permission are separate settings, so the toast can show even when
		// playback is then refused.
		if (ph.isNotifyFromPhoneNetword()) {
			QLToastUtils.showToast(this, "您当前使用的是GRPS网络，如果播放将产生流量");
		}
		return ph.isNetwordMobile();
	}

	private void setVideoTitle(String title) {
		if (title == null) {
			title = "";
		}
		setTitle(title);
		ctrlSetTitle(title);
	}

	// ------------------------------------------------------------------ fee check and ads

	/**
	 * feeFlag 0 is free. Anything else asks Superuser.isSuper; only a true answer lets content
	 * play, otherwise the screen closes without playing.
	 */
	private void checkFee() {
		if (info.getFeeFlag() == 0) {
			onFeeChecked(true);
			return;
		}
		// Albums are checked by album id, every other type by content id.
		int id = 12 == contentType ? info.getAlbumId() : contentId;
		Superuser.isSuper(this, id, contentType, new Listener<Boolean, Void>() {
			@Override
			public void onCallBack(Boolean status, Void reply) {
				// A null answer counts as not paid, the same as false.
				onFeeChecked(Boolean.TRUE.equals(status));
			}
		});
	}

	private void onFeeChecked(boolean ok) {
		QLLog.e(TAG, "付费检查: " + ok);
		// An answer that arrives while the screen is closing is ignored.
		if (isFinishing()) {
			return;
		}
		if (!ok) {
			paid = false;
			QLToastUtils.showToast(this, "该内容需要付费，订购后才能观看");
			finish();
			return;
		}
		paid = true;
		// Ads are requested only after payment is confirmed, so an unpaid item never triggers
		// them.
		loadPlayerAds();
	}

	/** 播放器广告：片头(视频或图片)、暂停图片、滚动字幕、悬挂图片 */
	private void loadPlayerAds() {
		// The player ads request uses neither server nor client cache.
		QLHttpUtil hu = getHttpAdsInfo("获取播放器广告", "/pms-service/ads/video/player", false, false);
		hu.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (isFinishing()) {
					return;
				}
				AdsInfo ads = parseAdsInfo(reply);
				if (ads != null) {
					adsController = new AdsController(VideoPlayerActivity.this, rootView, ads, player);
					startAds();
				} else {
					// An unreadable reply or a missing adsInfo counts as a pre-roll already
					// finished.
					adsDone = true;
					playContentIfReady();
				}
			}
		});
	}

	private void startAds() {
		// An ad already marked as played needs no pre-roll: content may start, and the overlays
		// show if the screen is full.
		if (AdsController.ADS_VIDEO_STATE.Played == adsController.getAdsVideoState()) {
			adsDone = true;
			if (isFullScreen()) {
				adsController.showAds();
			}
			playContentIfReady();
			return;
		}
		// A video pre-roll with an address plays through the same player with id 0 and type 0. Its
		// end returns through onPlayerCompletion or onError.
		if (AdsController.ADS_VIDEO_TYPE.Video == adsController.getAdsVideoType()
				&& !TextUtils.isEmpty(adsController.getAdsVideoUrl())) {
			playingAds = true;
			adsController.playingAdsVideo();
			if (isFullScreen()) {
				adsController.showAds();
			}
			setSource(adsController.getAdsVideoUrl(), 0, 0);
		} else {
			// The image pre-roll counts down by itself and then calls onPlayButtonClick(null).
			adsController.playingAdsVideo();
		}
	}

	private void finishAdsVideo() {
		boolean full = isFullScreen();
		// In full screen the overlays are hidden before the state change and shown again after it;
		// in the mini player they are left alone.
		if (full) {
			adsController.hideAds();
		}
		adsController.playedAdsVideo();
		playingAds = false;
		adsDone = true;
		if (full) {
			adsController.showAds();
		}
		// The queued content, if any, starts now that the pre-roll is over.
		playContentIfReady();
	}

	private AdsInfo parseAdsInfo(QLHttpReply reply) {
		if (reply == null || reply.getReplyMsg() == null) {
			return null;
		}
		JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
		// A null reply, text that is not JSON and a missing adsInfo key all give null.
		if (json == null || json.get("adsInfo") == null) {
			return null;
		}
		return Public.getGson().fromJson(json.get("adsInfo").toString(), AdsInfo.class);
	}

	/**
	 * A prepared ads request for a tab: name is the log name, path the ads endpoint, the flags the
	 * server and client cache. The reply is {adsInfo: AdsInfo}.
	 */
	public QLHttpUtil getHttpAdsInfo(String name, String path, boolean serCache, boolean cliCache) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 56);
		entity.put("sectionId", info.getSectionId());
		entity.put("contentId", contentId);
		entity.put("contentType", contentType);
		// The server cache flag is sent as the text "true" or "false".
		entity.put("cache", String.valueOf(serCache));
		String location = Public.getLocation(this);
		// A location "A_B" sends area A and district B, and "A_B_C" also sends A and B. A location
		// without an underscore sends neither.
		if (!TextUtils.isEmpty(location) && location.indexOf("_") != -1) {
			String[] loc = location.split("_");
			entity.put("area", loc[0]);
			entity.put("district", loc[1]);
		}
		UserInfo user = AccountManager.getInstance().getUserInfo();
		// The user is identified to the ads service by the mobile number, and only when one is
		// stored.
		if (user != null && !TextUtils.isEmpty(user.getMobilePhone())) {
			entity.put("userId", user.getMobilePhone());
		}
		QLHttpUtil hu = new SMCHttpGet(this);
		hu.setName(name);
		hu.setUseCache(cliCache);
		hu.setUrl(Public.getUrl(path));
		hu.setEntity(entity);
		return hu;
	}

	/**
	 * Runs the ads request and shows its image in the tab's ads_image_view, with the close button
	 * when the ad may be closed.
	 */
	public void loadTabAds(QLHttpUtil httpAds, final View tabView) {
		// A missing request or tab view does nothing.
		if (httpAds == null || tabView == null) {
			return;
		}
		httpAds.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (isFinishing()) {
					return;
				}
				AdsInfo ads = parseAdsInfo(reply);
				final View adsView = tabView.findViewById(R.id.ads_image_view);
				// Nothing shows without ads, a view with id ads_image_view in the tab, or an image
				// url.
				if (ads == null || adsView == null) {
					return;
				}
				final AdsImg adsImg = ads.getAdsImg();
				if (adsImg == null || TextUtils.isEmpty(adsImg.getAdsImgUrl())) {
					return;
				}
				final GifView image = (GifView) adsView.findViewById(R.id.ads_image);
				new QLAsyncImage(VideoPlayerActivity.this).load(adsImg.getAdsImgUrl(), new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// A bitmap is shown directly. A null bitmap with a url is handed to the
						// view as a GIF. With neither, the ad stays hidden.
						if (bitmap != null) {
							image.setImageBitmap(bitmap);
						} else if (!TextUtils.isEmpty(imageUrl)) {
							image.setGifImage(imageUrl);
						} else {
							return;
						}
						adsView.setVisibility(View.VISIBLE);
						image.setVisibility(View.VISIBLE);
						// A click on the image is wired only when the ad has a target.
						if (!TextUtils.isEmpty(adsImg.getAdsImgUrlTarget())) {
							image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openAdsTarget(adsImg.getAdsImgUrlTarget());
								}
							});
						}
						View close = adsView.findViewById(R.id.ads_close);
						// The close button shows only for an ad that may be closed, and it hides
						// the whole ad view.
						if (adsImg.isAdsImgClosed()) {
							close.setVisibility(View.VISIBLE);
							close.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									adsView.setVisibility(View.GONE);
								}
							});
						}
					}
				});
			}
		});
	}

	private void openAdsTarget(String target) {
		// A target whose query has a gameid opens that game's detail in the game center SDK; any
		// other target opens in BrowserActivity.
		String gameid = Uri.parse(target).getQueryParameter("gameid");
		if (TextUtils.isEmpty(gameid)) {
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", target);
			startActivity(intent);
		} else {
			GameCenterSdk.getInstance().enterGameDetail(this, gameid);
		}
	}

	// ------------------------------------------------------------------ playback

	/** Remembers the content source and starts it once paid and past the pre-roll. */
	private void playContent(String url, int id, int type) {
		// A later call made before the gates open replaces the queued source, so only the newest
		// one plays.
		contentUrl = url;
		playContentId = id;
		playContentType = type;
		playContentIfReady();
	}

	private void playContentIfReady() {
		// Example: paid becomes true first while the ads reply is pending, so adsDone is false and
		// nothing starts. When the reply then brings no ads, adsDone turns true and the queued url
		// starts.
		if (!Boolean.TRUE.equals(paid) || !adsDone || playingAds || TextUtils.isEmpty(contentUrl)) {
			return;
		}
		String url = contentUrl;
		// Cleared before it starts, so a later call finds nothing queued.
		contentUrl = null;
		setSource(url, playContentId, playContentType);
	}

	private void setSource(String url, int id, int type) {
		// Both content and ads pass this gate, so nothing reaches the player before payment is
		// confirmed.
		if (!Boolean.TRUE.equals(paid)) {
			return;
		}
		if (sourceSet) {
			// stop() saves the play log of the previous source.
			player.stop();
			player.reset();
		}
		sourceSet = true;
		if (surfaceHolder != null) {
			player.setDisplay(surfaceHolder);
		}
		player.setDataSource(url, id, type);
		// Preparation is asynchronous and onPlayerPrepared starts playback. Until then the loading
		// view shows and the icons show paused.
		player.prepareAsync();
		ctrlShowLoading(true);
		ctrlSetPlaying(false);
	}

	private void onPlayerPrepared() {
		// A prepare that finishes while the screen is closing does not start playback.
		if (isFinishing()) {
			return;
		}
		ctrlShowLoading(false);
		if (playingAds && player.getDuration() <= 0) {
			// A pre-roll without a known length cannot count down; it is skipped.
			finishAdsVideo();
			return;
		}
		player.start();
		ctrlSetPlaying(true);
		if (!playingAds) {
			videoCover.setVisibility(View.GONE);
			// Only content restores a saved position. The value is cleared after use, so the next
			// source starts from the beginning.
			if (seekAfterPrepared > 0) {
				player.seekTo((int) seekAfterPrepared);
			}
			seekAfterPrepared = -1;
			if (adsController != null) {
				adsController.onPlaying();
			}
		}
		// The video size is known only after prepare, so the surface is sized now.
		applyVideoLayout();
		ctrlShow(DEFAULT_SHOW);
	}

	private void onPlayerCompletion() {
		if (playingAds) {
			finishAdsVideo();
			return;
		}
		ctrlSetPlaying(false);
		// Auto-advance happens only for an album whose next button is enabled and whose user
		// setting allows it. Otherwise the controller shows with the play icon.
		if (12 == contentType && btnNextOne.isEnabled()) {
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			if (new PrefsHelper(this, userInfo == null ? -1 : userInfo.getId()).isAutoNextEpisode()) {
				nextOne(btnNextOne);
				return;
			}
		}
		ctrlShow(DEFAULT_SHOW);
	}

	@Override
	public void rePlay(String path, int flags) {
		QLLog.e(TAG, "rePlay flags=" + flags + " " + path);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (flags > 0) {
			// A new episode of the album.
			playContent(path, flags, contentType);
		} else if (-2 == flags) {
			// Replay urls are parsed for their time window before they are queued.
			startReplay(path, contentId);
		} else if (-1 == flags) {
			// With replayQuery "begin=B&end=E", path "u" becomes "u?begin=B&end=E", and a path
			// already holding ? gets & instead.
			if (replayQuery != null && FragmentAdapter.playingTime != null) {
				// Another clarity while replaying keeps the replay window.
				startReplay(path + (path.indexOf("?") == -1 ? "?" : "&") + replayQuery, contentId);
			} else {
				// Going live drops the replay window and turns seeking off.
				replayQuery = null;
				ctrlEnabledSeekBar(false);
				if (bcMediaController != null) {
					bcMediaController.show(false, false, 0, null, contentId, path, false);
					bcMiniMediaController.show(false, false, 0, null, contentId, path, false);
				}
				playContent(path, contentId, 4);
			}
		} else {
			// -3: another clarity; playback continues where it was.
			if (player.isPrepared()) {
				// The position is saved only for a prepared player, so an unprepared source starts
				// from 0.
				seekAfterPrepared = player.getCurrentPosition();
			}
			// Zero ids fall back to the screen's own content id and type.
			playContent(path, playContentId == 0 ? contentId : playContentId, playContentType == 0 ? contentType
					: playContentType);
		}
	}

	/**
	 * A replay url holds begin=yyyy-MM-dd-HH:mm:ss&end=yyyy-MM-dd-HH:mm:ss; the Bc controllers show
	 * the time of day from begin and count seconds from there.
	 */
	private void startReplay(String url, int id) {
		// For a begin at 20:30:15, startSec is 20*3600 + 30*60 + 15 = 73815. The date part is
		// ignored.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		long startSec = 0;
		String endTime = null;
		String begin = queryValue(url, "begin");
		String end = queryValue(url, "end");
		try {
			if (begin != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(sdf.parse(begin));
				startSec = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
			}
			if (end != null) {
				// Only the time of day of end is shown.
				endTime = new SimpleDateFormat("HH:mm:ss").format(sdf.parse(end));
			}
		} catch (ParseException e) {
			QLLog.e(TAG, "回看时间错误 " + url);
		}
		if (begin != null) {
			// Kept so a later clarity change can append the window again. A url without begin
			// leaves the previous window in place.
			replayQuery = "begin=" + begin + (end == null ? "" : "&end=" + end);
		}
		ctrlEnabledSeekBar(true);
		if (bcMediaController != null) {
			bcMediaController.show(false, true, startSec, endTime, id, url, true);
			bcMiniMediaController.show(false, true, startSec, endTime, id, url, true);
		}
		playContent(url, id, 4);
	}

	private static String queryValue(String url, String key) {
		// Plain text search: the first "key=" matches wherever it sits, and the value runs to the
		// next & or to the end, without URL decoding. For "u?begin=X&end=Y" and key begin, the
		// result is X.
		int i = url.indexOf(key + "=");
		if (i == -1) {
			return null;
		}
		int start = i + key.length() + 1;
		int stop = url.indexOf("&", start);
		return stop == -1 ? url.substring(start) : url.substring(start, stop);
	}

	@Override
	public void onPlayButtonClick(View v) {
		// A null view is the image pre-roll's end signal. It ends the wait only when the ad
		// controller reports the ad as played.
		if (v == null && !adsDone && adsController != null
				&& AdsController.ADS_VIDEO_STATE.Played == adsController.getAdsVideoState()) {
			// The image pre-roll has ended.
			adsDone = true;
			if (isFullScreen()) {
				adsController.showAds();
			}
			playContentIfReady();
			return;
		}
		// Before any source is set there is nothing to pause or resume.
		if (!sourceSet) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
			ctrlSetPlaying(false);
			if (adsController != null) {
				// The ad controller is told about the pause: an ad video is paused, and for
				// content the overlays are told.
				if (playingAds) {
					adsController.pauseAdsVideo();
				} else {
					adsController.onPause();
				}
			}
		} else if (player.isPrepared()) {
			// A finished video restarts from 0 when play is pressed.
			if (player.isCompletion()) {
				player.seekTo(0);
			}
			player.start();
			ctrlSetPlaying(true);
			if (adsController != null) {
				if (playingAds) {
					adsController.resumeAdsVideo();
				} else {
					adsController.onPlaying();
				}
			}
		}
	}

	@Override
	public void onSwitchPlayerButtonClick(View v) {
		boolean full = !isFullScreen();
		// Orientation and mode switch together, so onConfigurationChanged later finds them equal
		// and does nothing more.
		directionSensor.setState(DirectionSensor.STATE.SPECIFIED);
		setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setFullScreen(full);
	}

	@Override
	public void onSwitchLayout(View v) {
		// Fit height, then fit width, then fill, then fit height again; any other value returns to
		// fit height.
		switch (layoutMode) {
		case LAYOUT_HEIGHT:
			layoutMode = LAYOUT_WIDTH;
			break;
		case LAYOUT_WIDTH:
			layoutMode = LAYOUT_FULL;
			break;
		default:
			layoutMode = LAYOUT_HEIGHT;
			break;
		}
		ctrlSetLayout(layoutMode);
		applyVideoLayout();
	}

	@Override
	public void nextOne(View v) {
		// Episode moves are handled by the album tab; without one the click does nothing.
		AlbumFragment album = albumFragment();
		if (album != null) {
			album.nextOne(v);
		}
	}

	@Override
	public void lastOne(View v) {
		AlbumFragment album = albumFragment();
		if (album != null) {
			album.lastOne(v);
		}
	}

	private AlbumFragment albumFragment() {
		if (adapter == null) {
			return null;
		}
		for (BaseFragment f : adapter.getFragemtList()) {
			// Only a fragment attached to an activity counts, so a detached album page is skipped.
			if (f instanceof AlbumFragment && f.getActivity() != null) {
				return (AlbumFragment) f;
			}
		}
		return null;
	}

	/**
	 * Download of the video shown by the info tab. It goes through DownloadService
	 * (Public.downLoadVideo).
	 */
	@Override
	public void download() {
		// Nothing can be downloaded until the fee check has passed.
		if (!Boolean.TRUE.equals(paid)) {
			QLToastUtils.showToast(this, "请稍后再试");
			return;
		}
		String url = null;
		String label = getTitle() == null ? "" : getTitle().toString();
		int id = contentId;
		int type = contentType;
		// Single videos download from the full media list, code "1" entries included, with the
		// video's name, its id and type 1. Original videos use their single address and gathered
		// ones the current clarity url. Other types get no url and the cannot-download toast.
		if (videoInfo != null && (1 == contentType || 14 == contentType)) {
			url = BaseMediaController.adapter.getVideoUrl(mediaResources(videoInfo, true));
			label = videoInfo.getName();
			id = videoInfo.getId();
			type = 1;
		} else if (originalVideo != null && 7 == contentType) {
			url = fullUrl(originalVideo.getVideoSrc());
		} else if (gatherVideo != null && 9 == contentType) {
			url = BaseMediaController.adapter.getVideoUrl();
		}
		if (TextUtils.isEmpty(url)) {
			QLToastUtils.showToast(this, "该视频暂不能下载");
			return;
		}
		Public.downLoadVideo(this, url, label, type, id);
	}

	/**
	 * Opens another item from a related list on this screen. n is the item's fee flag.
	 */
	public void resetData(int contentType, int contentId, int n) {
		// A new screen is started and this one is finished, so all state starts fresh; only the
		// section id is carried over.
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.putExtra(CommonalityInfo.EXTRA_CONTENT_ID, contentId);
		intent.putExtra(CommonalityInfo.EXTRA_CONTENT_TYPE, contentType);
		intent.putExtra(CommonalityInfo.EXTRA_FEEFLAG, n);
		intent.putExtra(CommonalityInfo.EXTRA_SECTION_ID, info.getSectionId());
		startActivity(intent);
		finish();
	}

	/**
	 * Rebuilds the live channel's clarity list: resType 1 is the live stream, 2 the replay one.
	 * With a callback, the first address that answers is reported to it.
	 */
	public void resetClarityResources(int resType, VideoMediasFilter.OnBestestUrlResult onResult) {
		if (channelInfo == null) {
			return;
		}
		List<Map<String, String>> ress = VideoMediasFilter.getBroadcastResource(channelInfo, resType);
		// A null list becomes empty, so the controllers always get a list.
		if (ress == null) {
			ress = new ArrayList<Map<String, String>>();
		}
		ctrlSetClarity(ress);
		if (onResult != null) {
			VideoMediasFilter.getBestestUrl(ress, onResult);
		}
	}

	public void setHttpVideoInfo(QLHttpUtil http) {
		this.httpVideoInfo = http;
	}

	/** 视频海报，显示到开始播放为止 */
	public void loadVideoImage(String url) {
		// An empty url leaves the current poster.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bmp = asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBmp, String imageUrl) {
				if (imageBmp != null) {
					videoCover.setImageBitmap(imageBmp);
				}
			}
		});
		if (bmp != null) {
			videoCover.setImageBitmap(bmp);
		}
	}

	private void notifyLiveTabs() {
		if (adapter != null) {
			// Every tab page is told to refresh.
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.notifyDataSetChanged(i);
			}
		}
	}

	// ------------------------------------------------------------------ full screen and rotation

	public boolean isFullScreen() {
		// Full screen means the full controller is visible, and only setFullScreen changes that
		// visibility.
		return fullPlayer.getVisibility() == View.VISIBLE;
	}

	private void setFullScreen(boolean full) {
		// Read before the views change: leaving full screen hides the ad overlays, and entering it
		// shows them afterwards.
		boolean wasFull = isFullScreen();
		if (adsController != null && wasFull && !full) {
			adsController.hideAds();
		}
		// Open popups are closed before the layout changes.
		ctrlHidePopup();
		fullPlayer.setVisibility(full ? View.VISIBLE : View.GONE);
		miniPlayer.setVisibility(full ? View.GONE : View.VISIBLE);
		screenLock.setVisibility(full ? View.VISIBLE : View.GONE);
		// Full screen fills the window; the mini player uses the minivideoplayer_height dimension,
		// and the ads layout always gets the same height as the video.
		int height = full ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(
				R.dimen.minivideoplayer_height);
		ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
		lp.height = height;
		videoLayout.setLayoutParams(lp);
		lp = adsLayout.getLayoutParams();
		lp.height = height;
		adsLayout.setLayoutParams(lp);
		if (full) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (adsController != null && !wasFull && full) {
			adsController.showAds();
		}
		// The picture is resized for the new box, and the controller of the new mode is shown.
		applyVideoLayout();
		ctrlShow(DEFAULT_SHOW);
	}

	/**
	 * Sizes the picture inside its box: in the mini player it always fits; full screen follows the
	 * scale mode (12 fit height, 13 fit width, 14 fill).
	 */
	private void applyVideoLayout() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
		int vw = player.getVideoWidth();
		int vh = player.getVideoHeight();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Before layout the box reports 0, so the screen size, or the mini height, is used
		// instead.
		int cw = videoLayout.getWidth() > 0 ? videoLayout.getWidth() : dm.widthPixels;
		int ch = videoLayout.getHeight() > 0 ? videoLayout.getHeight() : (isFullScreen() ? dm.heightPixels
				: getResources().getDimensionPixelSize(R.dimen.minivideoplayer_height));
		int mode = layoutMode;
		if (!isFullScreen()) {
			// Long products avoid int overflow. A 1920x1080 video in a 1080x600 box gives 1920*600
			// = 1152000, not above 1080*1080 = 1166400, so it fits height: 600 high and
			// 600*1920/1080 = 1066 wide.
			mode = (long) vw * ch > (long) vh * cw ? LAYOUT_WIDTH : LAYOUT_HEIGHT;
		}
		// An unknown video size, as before prepare, or fill mode stretches the picture to the box.
		if (vw <= 0 || vh <= 0 || LAYOUT_FULL == mode) {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else if (LAYOUT_HEIGHT == mode) {
			lp.height = ch;
			// Integer division truncates the derived side.
			lp.width = ch * vw / vh;
		} else {
			lp.width = cw;
			lp.height = cw * vh / vw;
		}
		lp.gravity = Gravity.CENTER;
		surfaceView.setLayoutParams(lp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Turning the device switches the mode only when it differs from the current one.
		if (land != isFullScreen()) {
			setFullScreen(land);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full screen, except when the screen opened full screen (play mode 2);
		// then back closes it.
		if (isFullScreen() && info.getPlayMode() != 2) {
			onSwitchPlayerButtonClick(null);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		directionSensor.registerListener();
		if (game != null) {
			// The game status is refreshed on every return, so a download or install made
			// meanwhile shows.
			updateGameBar(GameCenterSdk.getInstance().checkDownloadStatus(this, game));
		}
	}

	@Override
	protected void onPause() {
		directionSensor.unregisterListener();
		// Playback pauses on leave, and onResume does not restart it.
		if (player.isPlaying()) {
			player.pause();
			ctrlSetPlaying(false);
			if (adsController != null && !playingAds) {
				adsController.onPause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ctrlDestroy();
		if (adsController != null) {
			adsController.deliverGif();
		}
		asyncImage.release();
		// stop() and release() save the play log.
		if (sourceSet) {
			// Only a player that got a source is stopped; release always runs.
			player.stop();
		}
		player.release();
		super.onDestroy();
	}

	// ------------------------------------------------------------------ the controllers of this screen

	private static final int DEFAULT_SHOW = 3000;

	private void ctrlSetTitle(String title) {
		// Only the full controllers take a title.
		if (mediaController != null) {
			mediaController.setTitle(title);
		} else if (bcMediaController != null) {
			bcMediaController.setTitle(title);
		}
	}

	private void ctrlSetClarity(List<Map<String, String>> ress) {
		// Both controllers of the active family get the same list.
		if (broadcast) {
			bcMiniMediaController.setClarityResources(ress);
			bcMediaController.setClarityResources(ress);
		} else {
			miniMediaController.setClarityResources(ress);
			mediaController.setClarityResources(ress);
		}
	}

	private void ctrlSetLayout(int layout) {
		if (broadcast) {
			bcMediaController.setLayout(layout);
			bcMiniMediaController.setLayout(layout);
		} else {
			mediaController.setLayout(layout);
			miniMediaController.setLayout(layout);
		}
	}

	private void ctrlShowLoading(boolean show) {
		if (broadcast) {
			bcMediaController.showPlayerLoadding(show);
			bcMiniMediaController.showPlayerLoadding(show);
		} else {
			mediaController.showPlayerLoadding(show);
			miniMediaController.showPlayerLoadding(show);
		}
	}

	private void ctrlEnabledSeekBar(boolean enabled) {
		if (broadcast) {
			bcMediaController.enabledSeekBar(enabled);
			bcMiniMediaController.enabledSeekBar(enabled);
		} else {
			mediaController.enabledSeekBar(enabled);
			miniMediaController.enabledSeekBar(enabled);
		}
	}

	private boolean ctrlIsShowing() {
		// Asks only the controller of the visible mode.
		boolean full = isFullScreen();
		if (broadcast) {
			return full ? bcMediaController.isShowing() : bcMiniMediaController.isShowing();
		}
		return full ? mediaController.isShowing() : miniMediaController.isShowing();
	}

	private void ctrlShow(int time) {
		// Guards against a call made before initViews sets fullPlayer.
		if (fullPlayer == null) {
			return;
		}
		boolean full = isFullScreen();
		if (broadcast) {
			if (full) {
				// In live full screen the title is the channel name plus the programme playing,
				// joined by a space. An empty programme leaves the name alone.
				String program = adapter == null ? "" : adapter.getProgramPlaying();
				if (channelInfo != null) {
					bcMediaController.setTitle(channelInfo.getChannelName()
							+ (TextUtils.isEmpty(program) ? "" : " " + program));
				}
				bcMediaController.show(time, false);
			} else {
				bcMiniMediaController.show(time, false, "VideoPlayerActivity");
			}
		} else if (full) {
			mediaController.show(time, false);
		} else {
			miniMediaController.show(time, false, "VideoPlayerActivity");
		}
	}

	private void ctrlHide() {
		if (broadcast) {
			if (isFullScreen()) {
				bcMediaController.hide();
			} else {
				bcMiniMediaController.hide();
			}
		} else if (isFullScreen()) {
			mediaController.hide();
		} else {
			miniMediaController.hide();
		}
	}

	private void ctrlHidePopup() {
		if (broadcast) {
			bcMediaController.hidePopwind();
			bcMiniMediaController.hidePopwind();
		} else {
			mediaController.hidePopwind();
			miniMediaController.hidePopwind();
		}
	}

	/**
	 * Play/pause icons. The mini controller forwards a click only while playing or when its tag is
	 * 23, so a paused player keeps tag 23 to be resumed from there.
	 */
	private void ctrlSetPlaying(boolean playing) {
		ImageButton full;
		ImageButton mini;
		if (broadcast) {
			full = bcMediaController.btnPlay;
			mini = bcMiniMediaController.btnPlay;
		} else {
			full = mediaController.btnPlay;
			mini = miniMediaController.btnPlay;
		}
		full.setImageResource(playing ? R.drawable.mediacontroller_pause_button_big
				: R.drawable.mediacontroller_play_button_big);
		mini.setImageResource(playing ? R.drawable.mediacontroller_pause_button : R.drawable.mediacontroller_play_button);
		// Playing clears the tag. Paused gets 23 only when a prepared source exists, so before any
		// source a mini click is not forwarded.
		mini.setTag(playing ? null : (sourceSet && player.isPrepared() ? 23 : null));
	}

	private void ctrlDestroy() {
		if (broadcast) {
			// The live controllers also stop their timers before they are destroyed.
			bcMediaController.stopTimer();
			bcMiniMediaController.stopTimer();
			bcMediaController.destroy();
			bcMiniMediaController.destroy();
		} else {
			mediaController.destroy();
			miniMediaController.destroy();
		}
	}
}
