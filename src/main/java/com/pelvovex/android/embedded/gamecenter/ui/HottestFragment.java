/*
 * Shows a paged list of the hottest games fetched from a server, with pull-to-refresh and
 * load-more, and keeps each row's download and install state up to date. httpTask requests one
 * page starting at lastIndex, and parserJson hands the response text to a registered parse command
 * whose listener appends the games, advances lastIndex and sets the LoadView status. Download
 * state is read from the DownloadManager cursor in handleDownloadsChanged and written into the
 * application-wide downloadMap and mapping. The content observer (registered in onResume,
 * unregistered in onPause), the package receiver and onResume all post QUERY_DOWNLOAD_PROGRESS,
 * and the handler answers it by redrawing the adapter.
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
import com.pelvovex.android.embedded.gamecenter.adapter.HottestAdapter;
import com.pelvovex.android.embedded.gamecenter.command.ParserHottestJsonCommand;
import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.HottestListInfo;
import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.embedded.gamecenter.util.Utils;
import com.pelvovex.android.embedded.gamecenter.view.LoadView;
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

@SuppressLint("HandlerLeak")
public class HottestFragment extends BaseFragment implements PelvoVexBaseListView.IXListViewListener {

    /**
     * The one message code for a list redraw, posted by the package receiver, by
     * handleDownloadsChanged and by onResume.
     */
    private final static int QUERY_DOWNLOAD_PROGRESS = 0x00a;

    /**
     * Backing list shared with the adapter: parserJson appends to it and pullRefresh clears it,
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<GameInfo> gameInfos = new ArrayList<GameInfo>();
    private HottestAdapter adapter;
    private RefreshListView hottest_listView;
    private LoadView mLoadView;
    private DownloadManager mDownloadManager;
    private GameCenterApplication mGameCenterApplication;
    private DownloadContentObserver mContentObserver = new DownloadContentObserver();
    private HottestListInfo listInfos;
    /**
     * Set from each successful parse, it gates onLoadMore and getMore so that no request is made
     * past the last page.
     */
    private boolean haveMoreGames = false;
    /**
     * Offset sent as "lastindex". It starts at 0, grows by ITEM_COUNT for each non-empty page and
     * is reset to 0 by pullRefresh.
     */
    private int lastIndex = 0;
    /**
     * Runs the delayed refresh and load-more tasks; the separate handler field only handles redraw
     * messages.
     */
    private Handler hottestHandler;
    /**
     * Created and registered once in onResume and never cleared, so later onResume calls skip
     * registering it again.
     */
    private GameInstalledReceiver gameInstalledReceiver;

    private View hottestView;

    public HottestFragment() {
        super();
    }

    public class GameInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three package actions only posts a redraw, so installed, removed and
            // replaced games all refresh the rows the same way.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) { // 接收安装广播
                handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) { // 接收卸载广播
                handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) { // 接收替换广播
                handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
            }
        }

    }

    /**
     * Posting a message gives the receiver, the observer and onResume one shared redraw path;
     * messages that arrive before the adapter exists are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_DOWNLOAD_PROGRESS:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDownloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        mGameCenterApplication = (GameCenterApplication) getActivity().getApplication();
        
        hottestView = inflater.inflate(R.layout.hottest_fragment, container, false);
        hottest_listView = (RefreshListView) hottestView.findViewById(R.id.hottest_listview);
        mLoadView = (LoadView) hottestView.findViewById(R.id.hottest_loadview);
        // Loading stays visible until the parse listener or the HTTP failure callback sets list,
        // empty or error.
        mLoadView.showStatus(LoadView.LOAD_LOADING);
        mLoadView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry repeats the request at the current lastIndex, so it asks again for the
                // page that failed.
                httpTask();
            }
        });
        hottestHandler = new Handler();
        hottest_listView.setXListViewListener(this);
        httpTask();
        // This posts a redraw before the adapter below is created; the message is handled later on
        // the looper, and by then the adapter is set.
        handleDownloadsChanged();
        listInfos = new HottestListInfo();
        adapter = new HottestAdapter(getActivity(), gameInfos, mDownloadManager, mGameCenterApplication);
        hottest_listView.setAdapter(adapter);

        hottest_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameInfo gameInfo = (GameInfo) hottest_listView.getItemAtPosition(position);
                if (gameInfo != null) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), GameDetailFragmentActivity.class);
                    // The tapped row's GameInfo goes to the detail screen as the "gameInfo" extra;
                    // rows whose item is null do nothing.
                    i.putExtra("gameInfo", gameInfo);
                    getActivity().startActivity(i);
                }
            }
        });
        return hottestView;
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so the observer only reports download changes
        // while the fragment is resumed.
        if (mContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // 注册DownloadManager下载状态变化监听
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://" + GameCenterSdk.getInstance().getAUTHORITY() + ".downloads/apk_downloads"), true,
                mContentObserver);

        // 注册广播监听器，监听安装、卸载和替换事件
        if (gameInstalledReceiver == null) {
            gameInstalledReceiver = new GameInstalledReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter.addDataScheme("package");
            this.getActivity().getApplicationContext().registerReceiver(gameInstalledReceiver, intentFilter);
        }
        // Redraws on every resume so that state which changed while paused shows up.
        handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (gameInstalledReceiver != null) {
            // Unregistered from the application context, the same context that registered it in
            // onResume.
            getActivity().getApplicationContext().unregisterReceiver(gameInstalledReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class DownloadContentObserver extends ContentObserver {
        public DownloadContentObserver() {
            // Passing a Handler makes onChange run on the looper of the thread that created the
            // observer, not on a binder thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            handleDownloadsChanged();
        }
    }

    /**
     * Reads every download shown in the downloads UI. For each cursor row it either updates the
     * DownloadItem found through mapping (download id to game id) and then downloadMap (game id to
     * item), or creates a new item and records it in both maps. It then closes the cursor and
     * posts a redraw. Example: a row with _id 7 and game_id "g1" that is not yet mapped creates an
     * item under "g1" and maps 7 to "g1", and on the next change the same row finds that item and
     * overwrites its bytes, status and progress.
     */
    public void handleDownloadsChanged() {
        DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        Cursor cursor = mDownloadManager.query(baseQuery);
        int mIdColumnId = cursor.getColumnIndexOrThrow("_id");
        int mGameIdColumnId = cursor.getColumnIndexOrThrow("game_id");
        int mStatusColumnId = cursor.getColumnIndexOrThrow("status");
        int mTotalBytesColumnId = cursor.getColumnIndexOrThrow("total_size");
        int mCurrentBytesColumnId = cursor.getColumnIndexOrThrow("bytes_so_far");
        int mLocalUriColumnId = cursor.getColumnIndexOrThrow("local_uri");

        while (cursor.moveToNext()) {
            long downloadId = cursor.getLong(mIdColumnId);
            String gameId = cursor.getString(mGameIdColumnId);
            long totalBytes = cursor.getLong(mTotalBytesColumnId);
            long currentBytes = cursor.getLong(mCurrentBytesColumnId);
            int status = cursor.getInt(mStatusColumnId);
            String localUri = cursor.getString(mLocalUriColumnId);
            int progress = Utils.getProgressValue(totalBytes, currentBytes);

            // Two-step lookup: the download id gives the game id, and the game id gives the item
            // that the adapter reads.
            DownloadItem di = GameCenterApplication.downloadMap.get(GameCenterApplication.mapping.get(downloadId));
            if (di != null) {
                di.setId(gameId);
                di.setDownloadId(downloadId);
                di.setTotalBytes(totalBytes);
                di.setCurrentBytes(currentBytes);
                di.setStatus(status);
                di.setProgress(progress);
                di.setLocalUri(localUri);
            } else {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setDownloadId(downloadId);
                downloadItem.setId(gameId);
                downloadItem.setCurrentBytes(currentBytes);
                downloadItem.setProgress(progress);
                downloadItem.setStatus(status);
                downloadItem.setTotalBytes(totalBytes);
                downloadItem.setLocalUri(localUri);
                // 填入map中
                GameCenterApplication.downloadMap.put(gameId, downloadItem);
                // 填入下载对应id表
                GameCenterApplication.mapping.put(downloadId, gameId);
            }
        }
        cursor.close();
        // The redraw is posted after the cursor is closed, because the adapter works from
        // downloadMap and not from the cursor.
        handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
    }

    private void getMore() {
        if (haveMoreGames) {
            httpTask();
        }
    }

    /**
     * Returns paging to the first page and clears the rows with a redraw, so old results disappear
     * before the new request answers.
     */
    public void pullRefresh() {
        haveMoreGames = false;
        lastIndex = 0;
        gameInfos.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        httpTask();
    }

    /**
     * Stops both the header and footer indicators and stamps the current local time as the last
     * refresh time.
     */
    private void onLoad() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String localTime = dateFormat.format(new Date());
        hottest_listView.stopRefresh();
        hottest_listView.stopLoadMore();
        hottest_listView.setRefreshTime(localTime);
    }

    @Override
    public void onRefresh() {
        // After a 2-second delay it resets and requests again; onLoad runs right after the request
        // starts, not when the response arrives.
        hottestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefresh();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // No delayed task is posted when the server reported no more games, and getMore checks the
        // flag again when the task fires.
        if (haveMoreGames) {
            hottestHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        getMore();
                    }
                }
            }, 2000);
        }
    }

    private void httpTask() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("appid", GameCenterSdk.getInstance().getSettings().getAppId());
        params.put("channelid", GameCenterSdk.getInstance().getSettings().getChannelId());
        // Page size. The same ITEM_COUNT is the step added to lastIndex in parserJson.
        params.put("itemcount", Constants.ITEM_COUNT);
        params.put("lastindex", lastIndex + "");
        params.put("sign", Utils.md5());
        // 日志中不输出签名
        String url = GameCenterSdk.getInstance().getHOTTEST_URL() + "?appid=" + GameCenterSdk.getInstance().getSettings().getAppId() + "&channelid=" + GameCenterSdk.getInstance().getSettings().getChannelId() + "&itemcount=" + Constants.ITEM_COUNT + "&lastindex=" + lastIndex + "&sign=***";
        // The logged URL mirrors the params with the signature masked; the request itself goes to
        // the base URL with params.
        JPLogger.d("URL", url);
        client.get(GameCenterSdk.getInstance().getHOTTEST_URL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The body is parsed before it is logged; the parse goes through a command, so the
                // list updates arrive in the listener below.
                parserJson(content);
                JPLogger.d("http", "最近列表请求返回值：" + content);
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable t) {
                // LOAD_ERROR is shown both for a failed HTTP request and for a failed parse command.
                mLoadView.showStatus(LoadView.LOAD_ERROR);
                super.onFailure(t);
            }
        });
    }

    private void parserJson(String strJson) {
        // If the fragment is no longer attached, getActivity returns null and the response is
        // dropped with no status change.
        MainTabFragmentActivity mainTabFragmentActivity = (MainTabFragmentActivity) getActivity();
        if (mainTabFragmentActivity != null) {
            // The command is registered on each response, just before it is run by the same name.
            mainTabFragmentActivity.getJPApplication().registerCommand("ParserHottestJsonCommand", ParserHottestJsonCommand.class);
            JPRequest request = new JPRequest();
            request.setData(strJson);
            mainTabFragmentActivity.doCommand("ParserHottestJsonCommand", request, new JPIResponseListener() {
                // Each response gets a new listener, so hasError starts false every time.
                private boolean hasError;

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JPResponse response) {
                    listInfos = (HottestListInfo) response.getData();
                    // A non-zero error code shows LOAD_EMPTY and leaves the list and the offset
                    // unchanged.
                    if (listInfos.getErrorInfo().getErrorCode() != 0) {
                        hasError = true;
                        mLoadView.showStatus(LoadView.LOAD_EMPTY);
                    } else {
                        haveMoreGames = listInfos.isHaveMoreGames();
                        if (!haveMoreGames) {
                            // The pull-to-load footer is only enabled while the server reports
                            // more games.
                            hottest_listView.setPullLoadEnable(false);
                        } else {
                            hottest_listView.setPullLoadEnable(true);
                        }
                        gameInfos.addAll(listInfos.getGames());
                        // Example: with ITEM_COUNT "20" and lastIndex 0, a page of 20 games moves
                        // lastIndex to 20, while an empty page leaves it at 0, so the next request
                        // asks for the same offset.
                        if (listInfos.getGames().size() != 0)
                            lastIndex = lastIndex + Integer.parseInt(Constants.ITEM_COUNT);
                        adapter.notifyDataSetChanged();
                        mLoadView.showStatus(LoadView.LOAD_LIST);
                    }
                }

                @Override
                public void onRuning(JPResponse response) {
                }

                @Override
                public void onFailure(JPResponse response) {
                    // A failed parse command shows the same error view as a failed HTTP request.
                    hasError = true;
                    mLoadView.showStatus(LoadView.LOAD_ERROR);
                }

                @Override
                public void onFinish() {
                    // Sets LOAD_LIST unless onSuccess or onFailure just set an error status while
                    // nothing is shown.
                    if (!hasError || !gameInfos.isEmpty()) {
                        // Example: a failed parse on the first page keeps LOAD_ERROR, while the
                        // same failure on a later page, with rows already listed, still ends at
                        // LOAD_LIST.
                        mLoadView.showStatus(LoadView.LOAD_LIST);
                    }
                }
            }, false);
        }
    }
}
