/*
 * Shows one game's detail page and drives its single download button. The game id comes from
 * intent extras and is used to fetch the detail over HTTP. The reply is parsed by a registered
 * command, which posts PARSE_GAMEDETAILINFO_DONE to this activity's handler and to three fragment
 * handlers. On that message the header is filled and a package receiver and a downloads content
 * observer are registered. Download state is shared through static maps in GameCenterApplication:
 * downloadMap by game id, mapping from download id to game id, and downloadingMap. CheckDownload
 * turns that state into the button's label, and each click is dispatched by matching that label.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.SectionsPagerAdapter;
import com.pelvovex.android.embedded.gamecenter.cache.LdSharedPrefDao;
import com.pelvovex.android.embedded.gamecenter.command.ParserGameDetailJsonCommand;
import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.entity.GameDetailInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.TitleInfo;
import com.pelvovex.android.embedded.gamecenter.provider.DownloadContentObserver;
import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.embedded.gamecenter.util.ApkUtils;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.embedded.gamecenter.util.Utils;
import com.pelvovex.android.embedded.gamecenter.view.ManageButton;
import com.pelvovex.android.framework.component.viewpagerindicator.TabPageIndicator;
import com.pelvovex.android.framework.component.viewpagerindicator.UnderlinePageIndicatorEx;
import com.pelvovex.android.framework.mvc.common.JPIResponseListener;
import com.pelvovex.android.framework.mvc.common.JPRequest;
import com.pelvovex.android.framework.mvc.common.JPResponse;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.cache.JPExternalOverFroyoUtils;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;
import com.pelvovex.android.framework.util.http.AsyncHttpClient;
import com.pelvovex.android.framework.util.http.AsyncHttpResponseHandler;
import com.pelvovex.android.framework.util.http.RequestParams;

import java.util.ArrayList;

/**
 * 游戏详情
 */
@SuppressLint("HandlerLeak")
public class GameDetailFragmentActivity extends BaseFragmentActivity {

	/**
	 * Public and static, and reassigned in every intiViews, so it always points at the most
	 * recently created instance. It handles PARSE_GAMEDETAILINFO_DONE and QUERY_DOWNLOAD_PROGRESS.
	 */
	public static Handler handler;
	/**
	 * Message code that makes the handler run CheckDownload. It is queued from onResume,
	 * handleDownloadsChanged and the package receiver.
	 */
	private static final int QUERY_DOWNLOAD_PROGRESS = 0x000a;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;
	private ViewPager appdetail_vp;

	private ArrayList<TitleInfo> titleList;

	private SectionsPagerAdapter sectionsPagerAdapter;
	/**
	 * Null until the parse command succeeds. The DONE branch of the handler dereferences it.
	 */
	private GameDetailInfo gameDetailInfo;
	private DownloadManager mDownloadManager;
	private GameInstalledReceiver gameInstalledReceiver;
	private DownloadContentObserver mContentObserver;

	private JPBitmapCacheWork imageFetcher;
	private ImageView gamedetail_icon;
	private TextView gamedetail_name, gamedetail_info;
	private RatingBar gamedetail_score;
	private Button backBtn, downloadBtn;
	/**
	 * Either the extra passed in, or rebuilt from gameDetailInfo after parsing. CheckDownload and
	 * startDownload key everything by its game id, so both do nothing useful while it is null.
	 */
	private GameInfo gameInfo;
	/**
	 * Used only when no gameInfo extra was given.
	 */
	private String gameid;
	private ProgressBar progressBar;
	private String localUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must run before setListeners and intiViews, because both dereference the view
		// fields.
		setContentView(R.layout.gamedetail);
		findViews();
		setListeners();
		intiViews();
	}

	private void findViews() {
		tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
		appdetail_vp = (ViewPager) findViewById(R.id.gamedetail_vp);
		gamedetail_icon = (ImageView) findViewById(R.id.gamedetail_icon);
		gamedetail_name = (TextView) findViewById(R.id.gamedetail_name);
		gamedetail_info = (TextView) findViewById(R.id.gamedetail_info);
		gamedetail_score = (RatingBar) findViewById(R.id.gamedetail_score);
		backBtn = (Button) findViewById(R.id.gamedetail_btn_back);
		downloadBtn = (Button) findViewById(R.id.gamedetail_btn_download);
		progressBar = (ProgressBar) findViewById(R.id.gamedetail_progressbar);
	}

	private void setListeners() {
		tabIndicator.setOnPageChangeListener(underlineIndicator);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the agreement setting is on, a click downloads only after acceptance has
				// been stored. Otherwise the click opens the agreement screen and does nothing
				// else.
				if (GameCenterSdk.getInstance().getSettings()
						.isShowDownloadAgreement()) {
					if (LdSharedPrefDao.getInstance()
							.checkDownloadAgreement()) {
						startDownload();
					} else {
						GameCenterSdk.getInstance().openDownloadAgreement(
								GameDetailFragmentActivity.this);
					}
				} else {
					startDownload();
				}

			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameDetailFragmentActivity.this.finish();
			}
		});
	}

	/**
	 * 点击下载的时候的逻辑
	 */
	private void startDownload() {
		// Looked up before branching. It is null when no download for this game is tracked yet.
		DownloadItem di = GameCenterApplication.downloadMap.get(gameInfo
				.getGameId());

		// The label set by CheckDownload is the state machine. For example, label "pause" with
		// status RUNNING leads to pauseDownload. A label that matches none of the resource strings
		// makes the click a no-op.
		String buttonText = downloadBtn.getText().toString();
		if (getResources().getString(R.string.download).equals(buttonText)) {
			// A result of -1 means nothing was enqueued (no external storage or an exception), so
			// no map entry is created.
			long downloadId = startDownload(gameInfo);
			if (downloadId != -1L) {
				// Registered under both keys so handleDownloadsChanged finds it by download id and
				// CheckDownload by game id. Status and progress are filled in later from the
				// provider.
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setDownloadId(downloadId);
				downloadItem.setId(gameInfo.getGameId());
				GameCenterApplication.downloadMap.put(
						gameInfo.getGameId(), downloadItem);
				GameCenterApplication.mapping.put(downloadId,
						gameInfo.getGameId());
			}
		} else if (getResources().getString(R.string.pause).equals(buttonText)) {
			// 下载中
			if (di != null && di.getStatus() == DownloadManager.STATUS_RUNNING) {
				mDownloadManager.pauseDownload(gameInfo.getGameId());
			}
		} else if (getResources().getString(R.string.resume)
				.equals(buttonText)) {
			// 已暂停
			if (di != null && di.getStatus() == DownloadManager.STATUS_PAUSED) {
				mDownloadManager.resumeDownload(gameInfo.getGameId());
			}
		} else if (getResources().getString(R.string.cancel).equals(buttonText)) {
			// 等待中
			if (di != null && di.getStatus() == DownloadManager.STATUS_PENDING) {
				// The row and both map entries are removed while di still holds the download id
				// needed for mapping.
				mDownloadManager.markRowDeleted(gameInfo.getGameId());
				GameCenterApplication.mapping.remove(di.getDownloadId());
				GameCenterApplication.downloadMap.remove(gameInfo.getGameId());
			}
		} else if (getResources().getString(R.string.complete).equals(
				buttonText)) {
			DownloadManager.Query baseQuery = new DownloadManager.Query()
					.setOnlyIncludeVisibleInDownloadsUi(true);

			// Restricts the query to this game's rows.
			baseQuery.setFilterByGameId(gameInfo.getGameId());

			Cursor cursor = mDownloadManager.query(baseQuery);
			final int mLocalUriColumnId = cursor
					.getColumnIndexOrThrow("local_uri");
			// Keeps the local_uri of the last matching row. With no rows, nothing is opened.
			localUri = null;
			while (cursor.moveToNext()) {
				localUri = cursor.getString(mLocalUriColumnId);
			}
			cursor.close();
			if (localUri != null) {
				ApkUtils.openFile(this, Uri.parse(localUri));
			}
		} else if (getResources().getString(R.string.open).equals(buttonText)) {
			ApkUtils.openGame(this, gameInfo.getPackageName());
		}
	}

	@SuppressLint("HandlerLeak")
	private void intiViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			gameInfo = (GameInfo) bundle.getSerializable("gameInfo");
			gameid = bundle.getString("gameid");
		}
		// gameInfo wins over gameid. With neither, no request is sent and DONE never arrives, so
		// the header stays empty.
		if (gameInfo != null) {
			getGameDetailTask(gameInfo.getGameId());
		} else if (gameid != null) {
			getGameDetailTask(gameid);
		}

		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		// Lets queries see every row, not only those owned by this package.
		mDownloadManager.setAccessAllDownloads(true);

		/**
		 * 显示图片的操作
		 */
		JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(
				this, DensityUtils.dipTopx(GameDetailFragmentActivity.this,
						128.0F), DensityUtils
						.dipTopx(GameDetailFragmentActivity.this,
								128.0F));
		// The icon is decoded to 128 dp square, shows empty_photo while loading and uses the
		// application's file cache.
		JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		taBitmapCallBackHanlder.setLoadingImage(this, R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(this);
		imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
		imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication()
				.getFileCache());

		// One TitleInfo per entry of gamedetail_titles. The adapter uses this list for its tab
		// titles.
		titleList = new ArrayList<TitleInfo>();
		String[] arrStrings = getResources().getStringArray(
				R.array.gamedetail_titles);
		int count = arrStrings.length;
		for (int i = 0; i < count; i++) {
			TitleInfo titleInfo = new TitleInfo();
			titleInfo.setTitle(arrStrings[i]);
			titleList.add(titleInfo);
		}

		sectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		sectionsPagerAdapter.setTitlelist(titleList);

		// Keeps up to three pages on each side of the current one alive. With four or fewer tabs,
		// no page is torn down while swiping.
		appdetail_vp.setOffscreenPageLimit(3);
		appdetail_vp.setAdapter(sectionsPagerAdapter);

		tabIndicator.setViewPager(appdetail_vp);

		underlineIndicator.setViewPager(appdetail_vp);

		underlineIndicator.setRoundRect(true);
		underlineIndicator.setFades(false);

		Resources res = getResources();
		int selectedColor = res
				.getColor(R.color.under_line_indicator_color);

		underlineIndicator.setSelectedColor(selectedColor);
		tabIndicator.setOnPageChangeListener(underlineIndicator);

		// Created last in onCreate, so it exists by the time onResume queues its first message.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Runs once per successful parse. It registers the package receiver, fills the
				// header, syncs downloads and starts watching the downloads provider.
				case Constants.PARSE_GAMEDETAILINFO_DONE:

					// 注册游戏安装监听
					gameInstalledReceiver = new GameInstalledReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("android.intent.action.PACKAGE_ADDED");
					filter.addAction("android.intent.action.PACKAGE_REMOVED");
					filter.addAction("android.intent.action.PACKAGE_REPLACED");
					filter.addDataScheme("package");

					registerReceiver(gameInstalledReceiver, filter);

					gamedetail_name.setText(gameDetailInfo.getGameName());
					// star, size and downloadTimes arrive as strings. A non-numeric value throws
					// NumberFormatException here.
					gamedetail_score.setRating(Float
							.parseFloat(gameDetailInfo.getStar()));
					// The three parts are joined with full-width spaces. Size is formatted by
					// bytes2kb and the download count by formatDownloadTimes.
					gamedetail_info.setText(gameDetailInfo.getGameType()
							+ "　"
							+ Utils.bytes2kb(Long.parseLong(gameDetailInfo
									.getSize()))
							+ "　"
							+ Utils.formatDownloadTimes(Long
									.parseLong(gameDetailInfo
											.getDownloadTimes())));
					imageFetcher.loadFormCache(gameDetailInfo.getIconUrl(),
							gamedetail_icon);
					// Loads every provider row into the shared maps, then queues a
					// QUERY_DOWNLOAD_PROGRESS refresh.
					handleDownloadsChanged();
					// On each provider change notification, executeSelf reruns CheckDownload
					// against the shared maps.
					mContentObserver = new DownloadContentObserver(
							GameDetailFragmentActivity.this, handler) {
						@Override
						public void executeSelf() {
							CheckDownload();
						}
					};

					// Watches the SDK authority's ".downloads/apk_downloads" URI with
					// notifyForDescendants true, so changes to individual rows also notify.
					GameDetailFragmentActivity.this.getContentResolver()
							.registerContentObserver(
									Uri.parse("content://"
											+ GameCenterSdk.getInstance()
													.getAUTHORITY()
											+ ".downloads/apk_downloads"),
									true, mContentObserver);
					break;
				case QUERY_DOWNLOAD_PROGRESS:
					CheckDownload();
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * 获取游戏详情
	 * 
	 * @param gameid 游戏id
	 */
	private void getGameDetailTask(String gameid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appid", GameCenterSdk.getInstance().getSettings().getAppId());
		params.put("channelid",
				GameCenterSdk.getInstance().getSettings().getChannelId());
		params.put("gameid", gameid);
		// The same four values are built into url below, but that string is only logged. The
		// actual request is sent as the base URL plus these params.
		params.put("sign", Utils.md5());

		String url = GameCenterSdk.getInstance().getGAMEDETAIL_URL()
				+ "?appid="
				+ GameCenterSdk.getInstance().getSettings().getAppId()
				+ "&channelid="
				+ GameCenterSdk.getInstance().getSettings().getChannelId()
				+ "&gameid=" + gameid + "&sign=" + Utils.md5();
		JPLogger.d("URL", url);
		client.get(GameCenterSdk.getInstance().getGAMEDETAIL_URL(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Parsing happens before logging. Parsing and its follow-up messages are
						// the only effect of a successful reply.
						parseGameDetailJson(content);
						JPLogger.d("http", "游戏详情：" + content);
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						// A failure only reaches the base handler. No DONE is posted, so the
						// header and button keep their initial state.
						super.onFailure(error);
					}

				});

	}

	/**
	 * 解析游戏详情数据
	 * 
	 * @param strJson 游戏详情数据
	 */
	private void parseGameDetailJson(String strJson) {

		// The command is registered under its name right before doCommand looks it up by that
		// name.
		getJPApplication().registerCommand("ParserGameDetailJsonCommand",
				ParserGameDetailJsonCommand.class);
		JPRequest request = new JPRequest();
		request.setData(strJson);
		doCommand("ParserGameDetailJsonCommand", request,
				new JPIResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(JPResponse response) {
						// gameInfo is rebuilt from the detail, so downloads and package checks use
						// the server's fields even when an extra was passed in.
						gameDetailInfo = (GameDetailInfo) response.getData();
						gameInfo = new GameInfo(gameDetailInfo);
						downloadBtn.setClickable(true);

						// Each handler gets its own Message, because one Message instance cannot
						// be queued twice. The three fragment handlers are static fields that must
						// be non-null here, or sendMessage throws NullPointerException.
						Message msg = new Message();
						msg.obj = gameDetailInfo;
						msg.what = Constants.PARSE_GAMEDETAILINFO_DONE;
						handler.sendMessage(msg);

						Message msg1 = new Message();
						msg1.obj = gameDetailInfo;
						msg1.what = Constants.PARSE_GAMEDETAILINFO_DONE;
						IntroFragment.handler.sendMessage(msg1);

						Message msg2 = new Message();
						msg2.obj = gameDetailInfo;
						msg2.what = Constants.PARSE_GAMEDETAILINFO_DONE;
						DataFragment.handler.sendMessage(msg2);

						Message msg3 = new Message();
						msg3.obj = gameDetailInfo;
						msg3.what = Constants.PARSE_GAMEDETAILINFO_DONE;
						EventFragment.handler.sendMessage(msg3);

					}

					@Override
					public void onRuning(JPResponse response) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(JPResponse response) {
					}
				}, false);
	}

	private void CheckDownload() {

		// Nothing is shown until gameInfo exists, so early refreshes from onResume are harmless.
		if (gameInfo != null) {

			DownloadItem di = GameCenterApplication.downloadMap.get(
					gameInfo.getGameId());
			if (di != null) {
				switch (di.getStatus()) {
				// Pending shows the progress bar and the cancel style. That label later lets
				// startDownload delete the pending row.
				case DownloadManager.STATUS_PENDING: // 等待中
					progressBar.setVisibility(View.VISIBLE);
					((ManageButton) downloadBtn).setButtonStyleCancel();

					break;
				case DownloadManager.STATUS_RUNNING: // 下载中
					progressBar.setVisibility(View.VISIBLE);

					((ManageButton) downloadBtn).setButtonStylePause();
					// The percentage was computed in handleDownloadsChanged from total_size and
					// bytes_so_far.
					int progress = di.getProgress();
					progressBar.setProgress(progress);

					// downloadingMap holds games currently downloading. It is added to while running
					// and cleared on paused, successful and failed.
					if (GameCenterApplication.downloadingMap.get(gameInfo
							.getGameId()) == null) {

						GameCenterApplication.downloadingMap.put(
								gameInfo.getGameId(), gameInfo.getGameId());
					}
					break;
				// Paused keeps the last progress visible and offers continue. The game leaves
				// downloadingMap because it is no longer transferring.
				case DownloadManager.STATUS_PAUSED: // 已暂停
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(di.getProgress());

					((ManageButton) downloadBtn).setButtonStyleContinue();
					if (GameCenterApplication.downloadingMap.get(gameInfo
							.getGameId()) != null) {
						GameCenterApplication.downloadingMap.remove(gameInfo
								.getGameId());
					}

					break;
				// On success the bar is hidden and the install style is set.
				case DownloadManager.STATUS_SUCCESSFUL: // 下载成功
					JPLogger.d(this,
							"下载完成：" + di.getDownloadId());
					progressBar.setVisibility(View.GONE);

					((ManageButton) downloadBtn).setButtonStyleInstall();

					if (GameCenterApplication.downloadingMap.get(gameInfo
							.getGameId()) != null) {
						GameCenterApplication.downloadingMap.remove(gameInfo
								.getGameId());
					}
					break;
				// A failure is reported once and the record is dropped from both maps and marked
				// deleted in the provider. That leaves di null on the next refresh, which falls
				// back to the plain download style.
				case DownloadManager.STATUS_FAILED: // 下载失败
					Toast.makeText(
							this,
							"下载 " + gameInfo.getGameName() + " 失败,请检查网络之后重试",
							Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
					GameCenterApplication.mapping.remove(di.getDownloadId());
					GameCenterApplication.downloadMap.remove(
							gameInfo.getGameId());
					mDownloadManager.markRowDeleted(gameInfo.getGameId());

					((ManageButton) downloadBtn).setButtonStyleDownload();

					if (GameCenterApplication.downloadingMap.get(gameInfo
							.getGameId()) != null) {
						GameCenterApplication.downloadingMap.remove(gameInfo
								.getGameId());
					}

					break;
				default:
					break;

				}
			} else {
				// No tracked download means the plain download style.
				progressBar.setVisibility(View.GONE);
				((ManageButton) downloadBtn).setButtonStyleDownload();

			}

			// Checked after the switch, so an installed package always ends on the open style,
			// whatever the download record says.
			if (ApkUtils.checkAPP(this, gameInfo.getPackageName())) {
				((ManageButton) downloadBtn).setButtonStyleOpen();
			}
		}

	}

	/**
	 * 开始下载游戏
	 * 
	 * @param gameInfo 要下载的游戏
	 * @return 下载id，失败时为-1
	 */
	private long startDownload(GameInfo gameInfo) {
		long downloadId = -1L;
		// Without external storage, the user is told and -1 is returned.
		if (!JPExternalOverFroyoUtils.hasExternalStorage()) {
			Toast.makeText(this, "外部存储空间不可用，请检查后再试", Toast.LENGTH_LONG)
					.show();
		} else {
			try {

				String url = gameInfo.getDownloadUrl();
				Uri strUri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
						strUri);
				// Files go into the app's external files directory under gamecenter_download, with
				// an empty file name.
				request.setDestinationInExternalFilesDir(
						getApplicationContext(),
						"gamecenter_download",
						"");
				request.setGameId(gameInfo.getGameId());
				request.setDescription("下载中……");

				request.setTitle(gameInfo.getGameName());

				downloadId = mDownloadManager.enqueue(request);

			} catch (Exception e) {
				// Any failure while building or enqueuing (a bad URL, for example) is only
				// printed, and -1 is returned.
				e.printStackTrace();
			}

		}
		return downloadId;
	}

	/**
	 * 下载的进度显示
	 */
	public void handleDownloadsChanged() {
		// Not filtered by game, so this syncs every visible download into the shared maps, not
		// only this one.
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		Cursor cursor = mDownloadManager.query(baseQuery);

		// Each getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks that
		// column.
		final int mIdColumnId = cursor
				.getColumnIndexOrThrow("_id");
		final int mGameIdColumnId = cursor
				.getColumnIndexOrThrow("game_id");
		final int mStatusColumnId = cursor
				.getColumnIndexOrThrow("status");
		final int mTotalBytesColumnId = cursor
				.getColumnIndexOrThrow("total_size");
		final int mCurrentBytesColumnId = cursor
				.getColumnIndexOrThrow("bytes_so_far");
		final int mLocalUriColumnId = cursor
				.getColumnIndexOrThrow("local_uri");

		while (cursor.moveToNext()) {
			long downloadId = cursor.getLong(mIdColumnId);
			String gameId = cursor.getString(mGameIdColumnId);
			long totalBytes = cursor.getLong(mTotalBytesColumnId);
			long currentBytes = cursor.getLong(mCurrentBytesColumnId);
			int status = cursor.getInt(mStatusColumnId);
			String localUri = cursor.getString(mLocalUriColumnId);
			int progress = Utils.getProgressValue(totalBytes, currentBytes);

			// Lookup goes download id, then game id, then item. For example, a row with _id 7 for
			// game g1 that is not yet in mapping falls to the else branch.
			DownloadItem di = GameCenterApplication.downloadMap.get(
					GameCenterApplication.mapping.get(downloadId));
			// A known item is updated in place. CheckDownload reads the same object through
			// downloadMap.
			if (di != null) {
				di.setId(gameId);
				di.setDownloadId(downloadId);

				di.setTotalBytes(totalBytes);
				di.setCurrentBytes(currentBytes);
				di.setStatus(status);
				di.setProgress(progress);
				di.setLocalUri(localUri);
			} else {
				// An unknown row gets a new item under both keys. In the example, downloadMap gets
				// g1 and mapping gets 7 to g1.
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setDownloadId(downloadId);
				downloadItem.setId(gameId);
				downloadItem.setCurrentBytes(currentBytes);
				downloadItem.setProgress(progress);
				downloadItem.setStatus(status);
				downloadItem.setTotalBytes(totalBytes);
				downloadItem.setLocalUri(localUri);
				GameCenterApplication.downloadMap.put(gameId,
						downloadItem);
				GameCenterApplication.mapping.put(downloadId, gameId);
			}

		}
		cursor.close();
		// After the maps are current, a refresh is queued so the button reflects the new statuses.
		handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
	}

	@Override
	protected void onResume() {
		// The message is handled after onResume returns. This refreshes the button when coming
		// back, for example from the installer.
		handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both are created only in the DONE branch. If the detail never loaded they are null and
		// there is nothing to unregister.
		if (gameInstalledReceiver != null) {
			unregisterReceiver(gameInstalledReceiver);
		}
		if (mContentObserver != null) {
			getContentResolver().unregisterContentObserver(mContentObserver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Any add, remove or replace of any package queues a refresh. The package name is not checked;
	 * checkAPP in CheckDownload decides the open style.
	 */
	public class GameInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
			}
			if (intent.getAction().equals(
					"android.intent.action.PACKAGE_REMOVED")) {
				handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
			}
			if (intent.getAction().equals(
					"android.intent.action.PACKAGE_REPLACED")) {
				handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Closes the activity directly.
		this.finish();
	}

}
