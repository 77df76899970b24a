/*
 * Shows a paged list of recommended games, with a header of focus items, and keeps each row's
 * download state current. httpTask sends appid, channelid, itemcount and lastindex. parserJson
 * runs the response text through ParserRecommendationJsonCommand on the host
 * MainTabFragmentActivity and appends the games to gameInfos, which the adapter renders.
 * handleDownloadsChanged copies DownloadManager rows into the shared
 * GameCenterApplication.downloadMap and mapping; it runs once at creation and again on every
 * change under the downloads content URI. Package install, remove and replace broadcasts only
 * trigger a redraw through the handler.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.RecommendationAdapter;
import com.pelvovex.android.embedded.gamecenter.command.ParserRecommendationJsonCommand;
import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.RecommendationListInfo;
import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.embedded.gamecenter.util.Utils;
import com.pelvovex.android.embedded.gamecenter.view.LoadView;
import com.pelvovex.android.embedded.gamecenter.view.RecommendationListviewHeader;
import com.pelvovex.android.framework.component.pulldownlistview.PelvoVexBaseListView;
import com.pelvovex.android.framework.component.pulldownlistview.RefreshListView;
import com.pelvovex.android.framework.mvc.common.JPIResponseListener;
import com.pelvovex.android.framework.mvc.common.JPRequest;
import com.pelvovex.android.framework.mvc.common.JPResponse;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.http.AsyncHttpClient;
import com.pelvovex.android.framework.util.http.AsyncHttpResponseHandler;
import com.pelvovex.android.framework.util.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecommendationFragment extends BaseFragment implements
		PelvoVexBaseListView.IXListViewListener {
	private View recommendationView;
	private RefreshListView recommendation_listView;
	private LoadView mLoadView;
	private Handler recommendationHandler;
	/**
	 * Backing list handed to the adapter: each good page is appended to it and only pullRefresh
	 * clears it, so the adapter must be notified after either change.
	 */
	private ArrayList<GameInfo> gameInfos = new ArrayList<GameInfo>();
	private RecommendationAdapter adapter;
	/**
	 * Replaced by every parsed response; the empty instance made in onCreateView only supplies the
	 * header's first focus items.
	 */
	private RecommendationListInfo listInfos;
	private DownloadManager mDownloadManager;
	private GameCenterApplication mGameCenterApplication;

	/**
	 * Created with the field, so the Handler in its constructor binds to the looper of the thread
	 * that builds the fragment, and onChange runs there.
	 */
	private DownloadContentObserver mContentObserver = new DownloadContentObserver();

	private RecommendationListviewHeader headerView;

	/**
	 * Null until the first onResume; kept so a later onResume or onDestroy can unregister this
	 * same instance from the application context.
	 */
	private GameInstalledReceiver gameInstalledReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must exist before handleDownloadsChanged and the adapter below, since both use it.
		mDownloadManager = new DownloadManager(getActivity()
				.getContentResolver(), getActivity().getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		mGameCenterApplication = (GameCenterApplication) getActivity()
				.getApplication();
		recommendationView = inflater.inflate(R.layout.recommendation_fragment,
				container, false);
		recommendation_listView = (RefreshListView) recommendationView
				.findViewById(R.id.recommendation_listview);
		mLoadView = (LoadView) recommendationView
				.findViewById(R.id.recommendation_loadview);
		// Starts as loading; the HTTP failure callback or parserJson later switches it to list,
		// empty or error, and retry resends the request with the current lastIndex.
		mLoadView.showStatus(LoadView.LOAD_LOADING);
		mLoadView.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httpTask();
			}
		});
		
		recommendationHandler = new Handler();
		recommendation_listView.setXListViewListener(this);
		// parserJson uses adapter and headerView, which are assigned further down this method, so
		// the asynchronous response has to arrive after this method has finished.
		httpTask();
		// Fills the shared download map now instead of waiting for the first content change.
		handleDownloadsChanged();
		listInfos = new RecommendationListInfo();
		// listInfos is fresh here, so the header starts from an empty instance's focus data until
		// the first response refreshes it.
		headerView = new RecommendationListviewHeader(getActivity(), null, listInfos.getFocus());
		recommendation_listView.addHeaderView(headerView);
		adapter = new RecommendationAdapter(getActivity(), gameInfos,
				mDownloadManager,
				mGameCenterApplication);
		recommendation_listView.setAdapter(adapter);
		recommendation_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GameInfo gameInfo = (GameInfo) recommendation_listView
								.getItemAtPosition(position);
						// Skips positions that carry no GameInfo, such as header rows.
						if (gameInfo != null) {
							Intent i = new Intent();
							// 设置跳转的目标
							i.setClass(getActivity(),
									GameDetailFragmentActivity.class);
							// 设置传递的参数
							i.putExtra("gameInfo", gameInfo);
							// 启动
							getActivity().startActivity(i);
						}
					}
				});
		return recommendationView;
	}

	@Override
	public void onPause() {
		headerView.stopAutoSwitching();
		// Paired with the registration in onResume, as in HottestFragment.
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
		super.onPause();
	}

	@Override
	public void onResume() {
		headerView.startAutoSwitching();
		// notifyForDescendants is true, so changes to individual rows below apk_downloads also
		// fire onChange.
		getActivity().getContentResolver().registerContentObserver(
				Uri.parse("content://"
						+ GameCenterSdk.getInstance().getAUTHORITY()
						+ ".downloads/apk_downloads"), true, mContentObserver);

		// Drops the receiver from an earlier resume before making a new one, so this fragment
		// never has two registered at once.
		if (gameInstalledReceiver != null) {
			getActivity().getApplicationContext().unregisterReceiver(
					gameInstalledReceiver);
		}
		gameInstalledReceiver = new GameInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// any of them.
		filter.addDataScheme("package");
		getActivity().getApplicationContext().registerReceiver(
				gameInstalledReceiver, filter);

		// Redraws once on resume to catch installs or removals that happened while paused.
		handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (gameInstalledReceiver != null) {
			getActivity().getApplicationContext().unregisterReceiver(
					gameInstalledReceiver);
		}

		if (mContentObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					mContentObserver);
		}

		super.onDestroy();
	}

	public class GameInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// All three actions post the same message and the intent's package is never read, so
			// any package change redraws the whole list.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
			}
		}

	}

	private class DownloadContentObserver extends ContentObserver {
		public DownloadContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			handleDownloadsChanged();
			JPLogger.d("删除下载", "触发监听器");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * The only message the handler reacts to; other what values are ignored.
	 */
	private static final int QUERY_DOWNLOAD_PROGRESS = 10;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_DOWNLOAD_PROGRESS:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	/**
	 * Stores each download row visible in the downloads UI in GameCenterApplication.downloadMap
	 * under its game id and records downloadId to gameId in mapping. An existing item is found
	 * through mapping and updated in place; otherwise a new DownloadItem is put into both maps.
	 * Example: row _id 7 for game "g1" first creates downloadMap["g1"] and mapping[7] = "g1"; the
	 * next run finds it through mapping and overwrites its bytes, status, progress and local URI.
	 */
	public void handleDownloadsChanged() {
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		Cursor cursor = mDownloadManager.query(baseQuery);
		long downloadId;
		String gameId;
		long totalBytes;
		long currentBytes;
		int status;
		String local_uri;
		int progress;

		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks one of these
		// columns.
		int mIdColumnId = cursor
				.getColumnIndexOrThrow("_id");
		int mGameIdColumnId = cursor
				.getColumnIndexOrThrow("game_id");
		int mStatusColumnId = cursor
				.getColumnIndexOrThrow("status");
		int mTotalBytesColumnId = cursor
				.getColumnIndexOrThrow("total_size");
		int mCurrentBytesColumnId = cursor
				.getColumnIndexOrThrow("bytes_so_far");
		int mLocalUriColumnId = cursor
				.getColumnIndexOrThrow("local_uri");

		while (cursor.moveToNext()) {
			downloadId = cursor.getLong(mIdColumnId);
			gameId = cursor.getString(mGameIdColumnId);
			totalBytes = cursor.getLong(mTotalBytesColumnId);
			currentBytes = cursor.getLong(mCurrentBytesColumnId);
			status = cursor.getInt(mStatusColumnId);
			local_uri = cursor.getString(mLocalUriColumnId);
			progress = Utils.getProgressValue(totalBytes, currentBytes);

			// The lookup goes through mapping by downloadId, not directly by gameId.
			DownloadItem di = GameCenterApplication.downloadMap
					.get(GameCenterApplication.mapping.get(downloadId));
			if (di != null) {
				di.setId(gameId);
				di.setDownloadId(downloadId);
				di.setTotalBytes(totalBytes);
				di.setCurrentBytes(currentBytes);
				di.setStatus(status);
				di.setProgress(progress);
				di.setLocalUri(local_uri);
			} else {
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setDownloadId(downloadId);
				downloadItem.setId(gameId);
				downloadItem.setCurrentBytes(currentBytes);
				downloadItem.setProgress(progress);
				downloadItem.setStatus(status);
				downloadItem.setTotalBytes(totalBytes);
				downloadItem.setLocalUri(local_uri);
				GameCenterApplication.downloadMap.put(gameId, downloadItem);
				GameCenterApplication.mapping.put(downloadId, gameId);
			}

		}
		// Posts a single redraw after the whole cursor is read, so the adapter is refreshed once
		// per query rather than once per row.
		handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
		cursor.close();
	}

	private boolean haveMoreGames = false;// 是否还有更多游戏
	/**
	 * Offset sent as lastindex; it grows by ITEMCOUNT after each page that has games, so requests
	 * ask for 0, 10, 20 and so on.
	 */
	private int lastIndex = 0;

	private void getMore() {
		if (haveMoreGames) {
			httpTask();
		}
	}

	/**
	 * Resets paging and empties the list before asking again from offset 0, so the old rows are
	 * not appended twice.
	 */
	public void pullRefresh() {
		haveMoreGames = false;
		lastIndex = 0;
		gameInfos.clear();
		adapter.notifyDataSetChanged();
		httpTask();
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current local time.
	 */
	private void onLoad() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// 获取当前时间
		String localTime = dateFormat.format(new Date());
		recommendation_listView.stopRefresh();
		recommendation_listView.stopLoadMore();
		recommendation_listView.setRefreshTime(localTime);
	}

	@Override
	public void onRefresh() {
		// After 2000 ms on recommendationHandler, starts the new request and hides the indicator
		// at once, before the response arrives.
		recommendationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefresh();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Scheduled only while the last response reported more games; getMore checks the flag
		// again when the delay ends, because a pull refresh in between sets it to false.
		if (haveMoreGames) {
			recommendationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						getMore();
					}
				}
			}, 2000);
		}

	}

	/**
	 * Sent as itemcount and also parsed to move lastIndex forward, so one value controls both.
	 */
	private static final String ITEMCOUNT = "10";

	private void httpTask() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appid", GameCenterSdk.getInstance().getSettings()
				.getAppId());
		params.put("channelid", GameCenterSdk.getInstance().getSettings()
				.getChannelId());
		params.put("itemcount", ITEMCOUNT);
		params.put("lastindex", lastIndex + "");
		params.put("sign", Utils.md5());
		// Used only for the debug log; the request itself sends params to the bare recommendation
		// URL.
		String url = GameCenterSdk.getInstance().getRECOMMENDATION_URL()
				+ "?appid="
				+ GameCenterSdk.getInstance().getSettings().getAppId()
				+ "&channelid="
				+ GameCenterSdk.getInstance().getSettings().getChannelId()
				+ "&itemcount="
				+ ITEMCOUNT
				+ "&lastindex="
				+ lastIndex
				+ "&sign=" + Utils.md5();
		JPLogger.d("URL", url);
		client.get(GameCenterSdk.getInstance().getRECOMMENDATION_URL(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						parserJson(content);
						JPLogger.d("http", "推荐列表请求返回值：" + content);
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						// A network failure shows the error state and leaves the list and
						// lastIndex unchanged, so retry asks for the same page.
						mLoadView.showStatus(LoadView.LOAD_ERROR);
						super.onFailure(error);
					}
				});
	}

	/**
	 * Registers the parse command on each call, then runs it on the raw response; the listener
	 * moves the parsed flag, games and focus items into this fragment. Without an activity the
	 * response is dropped.
	 */
	private void parserJson(String strJson) {
		MainTabFragmentActivity activity = (MainTabFragmentActivity) getActivity();
		if (activity != null) {
			activity.getJPApplication().registerCommand(
					"ParserRecommendationJsonCommand",
					ParserRecommendationJsonCommand.class);
			JPRequest request = new JPRequest();
			request.setData(strJson);
			activity.doCommand("ParserRecommendationJsonCommand", request,
					new JPIResponseListener() {
						private boolean hasError;

						@Override
						public void onSuccess(JPResponse response) {
							listInfos = (RecommendationListInfo) response
									.getData();
							// A non-zero error code leaves gameInfos, lastIndex and haveMoreGames
							// untouched and shows the empty state.
							if (listInfos.getErrorInfo().getErrorCode() != 0) {
								hasError = true;
								mLoadView.showStatus(LoadView.LOAD_EMPTY);
							} else {
								haveMoreGames = listInfos.isHaveMoreGames();
								if (!haveMoreGames) {
									recommendation_listView
											.setPullLoadEnable(false);
								} else {
									recommendation_listView
											.setPullLoadEnable(true);
								}
								gameInfos.addAll(listInfos.getGames());
								// Advances by the page size, not by the number returned: 4 games
								// at lastIndex 10 still move it to 20, while an empty page leaves
								// it at 10.
								if (listInfos.getGames().size() != 0) {
									lastIndex = lastIndex
											+ Integer.parseInt(ITEMCOUNT);
								}
								adapter.notifyDataSetChanged();
								// The header takes the newest response's focus items; they replace
								// the current ones rather than being appended.
								headerView.refresh(listInfos.getFocus());
								headerView.getAdapter().notifyDataSetChanged();
								mLoadView.showStatus(LoadView.LOAD_LIST);
							}
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onRuning(JPResponse response) {

						}

						@Override
						public void onFinish() {
							// Sets LOAD_LIST unless onSuccess or onFailure just set an error status while
							// nothing is shown.
							if (!hasError || !gameInfos.isEmpty()) {
								mLoadView.showStatus(LoadView.LOAD_LIST);
							}
						}

						@Override
						public void onFailure(JPResponse response) {
							hasError = true;
							mLoadView.showStatus(LoadView.LOAD_ERROR);
						}
					}, false);
		}
	}

}
