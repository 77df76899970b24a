/*
 * Shows a paged list of the newest games, fetched over HTTP and parsed through a registered
 * command, and keeps each row's download state current. onCreateView builds the views, starts the
 * first page request and loads the download table; httpTask sends the paging parameters, and
 * parserJson appends the parsed games, advances lastIndex and switches the LoadView status.
 * Pull-to-refresh resets paging and clears the list, while load-more asks for the next page only
 * while the server reports more games. A download content observer, registered from onResume to
 * onPause, and a package broadcast receiver, registered once and removed in onDestroy, both lead
 * to a QUERY_DOWNLOAD_PROGRESS message that redraws the adapter.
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
import com.pelvovex.android.embedded.gamecenter.adapter.NewestAdapter;
import com.pelvovex.android.embedded.gamecenter.command.ParserNewestJsonCommand;
import com.pelvovex.android.embedded.gamecenter.entity.DownloadItem;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.NewestListInfo;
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

/**
 * Serves as the list's refresh and load-more listener. gameInfos is the one list shared with
 * NewestAdapter, so it is cleared and appended in place and never replaced.
 */
public class NewestFragment extends BaseFragment implements PelvoVexBaseListView.IXListViewListener {

    private View              newestView;

    /**
     * Holds the last parsed response and is replaced on each successful parse.
     */
    private NewestListInfo    listInfos;

    private RefreshListView   newest_listView;

    private ArrayList<GameInfo> gameInfos;

    private NewestAdapter     adapter;

    private LoadView          mLoadView;

    private GameInstalledReceiver gameInstalledReceiver;

    private DownloadContentObserver mContentObserver;

    private DownloadManager   mDownloadManager;

    private GameCenterApplication mGameCenterApplication;

    private static final int  QUERY_DOWNLOAD_PROGRESS = 10;                                     //查询下载状态

    /**
     * Set from each successful response and reset to false by pullRefresh; onLoadMore and getMore
     * both check it before asking for another page.
     */
    private boolean           haveMoreGames;                                                    //是否有更多游戏

    /**
     * Used only to delay refresh and load-more work by 2000 ms.
     */
    private Handler           newestHandler;

    private int               lastIndex;                                                        //第一次请求lastIndex为0，之后继续加载时lastIndex为itemcuont,第3次加载为2*itemcount,以此类推。。。

    @SuppressLint("HandlerLeak")
    private Handler              handler                 = new Handler() {
                                                             @Override
                                                             public void handleMessage(Message msg) {
                                                                 switch (msg.what) {
                                                                     case QUERY_DOWNLOAD_PROGRESS:// 查询下载进度
                                                                         if (adapter != null) {
                                                                             adapter.notifyDataSetChanged();
                                                                         }
                                                                         break;
                                                                     default:
                                                                         break;
                                                                 }
                                                             };
                                                         };

    /**
     * Builds state that onCreateView and onResume rely on: the game list later handed to the
     * adapter, and the observer, whose Handler is created here. Paging starts at index 0 with no
     * more games assumed.
     */
    public NewestFragment(){
        gameInfos = new ArrayList<GameInfo>();
        mContentObserver = new DownloadContentObserver();
        haveMoreGames = false;
        lastIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new DownloadManager is built on each view creation; handleDownloadsChanged queries it
        // and the adapter receives the same instance.
        mDownloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        mGameCenterApplication = (GameCenterApplication) getActivity().getApplication();
        newestView = inflater.inflate(R.layout.newest_fragment, container, false);
        newest_listView = (RefreshListView) newestView.findViewById(R.id.newest_listview);
        mLoadView = (LoadView) newestView.findViewById(R.id.newest_loadview);
        // LOAD_LOADING is shown before the first request; the callbacks later switch to
        // LOAD_ERROR, LOAD_EMPTY or LOAD_LIST.
        mLoadView.showStatus(LoadView.LOAD_LOADING);
        // Retrying sends the request again with the current lastIndex, so a failed page is asked
        // for again rather than skipped.
        mLoadView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpTask();
            }
        });
        newestHandler = new Handler();
        newest_listView.setXListViewListener(this);
        // httpTask only starts the request; handleDownloadsChanged reads the provider at once, so
        // the download maps are filled before the adapter is built below.
        httpTask();
        handleDownloadsChanged();
        listInfos = new NewestListInfo();
        adapter = new NewestAdapter(getActivity(), gameInfos, mDownloadManager, mGameCenterApplication);
        newest_listView.setAdapter(adapter);
        newest_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The null check skips list positions that yield no GameInfo item.
                GameInfo gameInfo = (GameInfo) newest_listView.getItemAtPosition(position);
                if (gameInfo != null) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), GameDetailFragmentActivity.class);
                    i.putExtra("gameInfo", gameInfo);
                    getActivity().startActivity(i);
                }
            }
        });
        return newestView;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so download changes are only tracked while the
        // fragment is resumed.
        if (mContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The true argument also delivers changes to URIs below this download path.
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://" + GameCenterSdk.getInstance().getAUTHORITY() + ".downloads/apk_downloads"), true,
                mContentObserver);
        // the receiver is only unregistered in onDestroy, so register it once
        if (gameInstalledReceiver == null) {
            gameInstalledReceiver = new GameInstalledReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addAction("android.intent.action.PACKAGE_REPLACED");
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            filter.addDataScheme("package");
            // Registered on the application context, so onDestroy must unregister on that same
            // context.
            getActivity().getApplicationContext().registerReceiver(gameInstalledReceiver, filter);
        }
        // Redraws the rows on every resume from whatever state the adapter reads.
        handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only a receiver that onResume actually created is unregistered.
        if (gameInstalledReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(gameInstalledReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Copies every visible row of the download provider into the static GameCenterApplication
     * maps, then posts a redraw. Called at view creation and on each observer change.
     */
    public void handleDownloadsChanged() {
        DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        Cursor cursor = mDownloadManager.query(baseQuery);
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks any of these
        // columns.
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
            // Progress is derived from total and current byte counts by Utils.getProgressValue.
            int progress = Utils.getProgressValue(totalBytes, currentBytes);
            // Lookup takes two steps: mapping turns the download id into a game id, and
            // downloadMap turns that into the stored item, which is then updated in place.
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
                // A row with no stored item gets a new one, indexed under both its game id and its
                // download id so the lookup above finds it on the next call.
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setDownloadId(downloadId);
                downloadItem.setId(gameId);
                downloadItem.setCurrentBytes(currentBytes);
                downloadItem.setProgress(progress);
                downloadItem.setStatus(status);
                downloadItem.setTotalBytes(totalBytes);
                downloadItem.setLocalUri(localUri);
                GameCenterApplication.downloadMap.put(gameId, downloadItem);
                GameCenterApplication.mapping.put(downloadId, gameId);
            }
        }
        // The cursor is closed before posting, and the posted message redraws rows after all items
        // are updated.
        cursor.close();
        handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
    }

    /**
     * Each of the three package actions posts the same redraw message; other actions do nothing.
     */
    public class GameInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
            }
            if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                handler.sendEmptyMessage(QUERY_DOWNLOAD_PROGRESS);
            }
        }
    }

    /**
     * onChange is delivered through the Handler made in the constructor, on the thread that built
     * the fragment, and reloads the whole download table.
     */
    private class DownloadContentObserver extends ContentObserver {
        public DownloadContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            handleDownloadsChanged();
        }
    }

    /**
     * 加载更多游戏
     */
    private void getMore() {
        // Does nothing once the last response said there are no more games.
        if (haveMoreGames) {
            httpTask();
        }
    }

    /**
     * 下拉刷新
     */
    public void pullRefresh() {
        // Resetting lastIndex to 0 and clearing the list before the request makes the response
        // start a fresh first page instead of appending to old items.
        haveMoreGames = false;
        lastIndex = 0;
        gameInfos.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        httpTask();
    }

    /**
     * Stops both the header and footer indicators and shows the current local time, formatted as
     * yyyy-MM-dd HH:mm:ss, as the last refresh time.
     */
    private void onLoad() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String localTime = format.format(new Date());
        newest_listView.stopRefresh();
        newest_listView.stopLoadMore();
        newest_listView.setRefreshTime(localTime);
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay the list is reset and a new request sent; onLoad then stops the
        // indicator right after the request is sent, not when its response arrives.
        newestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefresh();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // haveMoreGames is checked here and again in getMore, after the 2000 ms delay.
        if (haveMoreGames) {
            newestHandler.postDelayed(new Runnable() {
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
        // A new client is created for every request.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("appid", GameCenterSdk.getInstance().getSettings().getAppId());
        params.put("channelid", GameCenterSdk.getInstance().getSettings().getChannelId());
        // Page size. The same ITEM_COUNT is used here, in the logged URL and as the lastIndex step,
        // so paging neither skips nor repeats items.
        params.put("itemcount", Constants.ITEM_COUNT);
        // The offset goes out as a string; it is 0 for the first page and after each pull refresh.
        params.put("lastindex", lastIndex + "");
        params.put("sign", Utils.md5());
        // This string is built only for the log; the request itself uses the base URL with params.
        String URL = GameCenterSdk.getInstance().getNEWEST_URL() + "?appid="
                + GameCenterSdk.getInstance().getSettings().getAppId() + "&channelid="
                + GameCenterSdk.getInstance().getSettings().getChannelId() + "&itemcount="
                + Constants.ITEM_COUNT + "&lastindex=" + lastIndex + "&sign=" + Utils.md5();
        JPLogger.d("URL", URL);
        client.get(GameCenterSdk.getInstance().getNEWEST_URL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The body is handed to parserJson before it is logged.
                parserJson(content);
                JPLogger.d("http", "最近列表请求返回值：" + content);
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed request shows LOAD_ERROR, whose retry button calls httpTask with
                // lastIndex unchanged.
                mLoadView.showStatus(LoadView.LOAD_ERROR);
                super.onFailure(error);
            }
        });
    }

    /**
     * 解析数据
     */
    private void parserJson(String strJson) {
        // getActivity returns null once the fragment is detached; the response is then dropped and
        // no status changes.
        MainTabFragmentActivity mainActivity = (MainTabFragmentActivity) getActivity();
        if (mainActivity != null) {
            // The command class is registered under the same name that doCommand uses just below,
            // before each parse.
            mainActivity.getJPApplication().registerCommand("ParserNewestJsonCommand", ParserNewestJsonCommand.class);
            JPRequest request = new JPRequest();
            request.setData(strJson);
            mainActivity.doCommand("ParserNewestJsonCommand", request, new JPIResponseListener() {

                // A new listener is created per response, so an error from one request does not
                // carry over to the next.
                private boolean hasError;

                @Override
                public void onSuccess(JPResponse response) {
                    // The command's result data is expected to be a NewestListInfo.
                    listInfos = (NewestListInfo) response.getData();
                    // A non-zero error code shows LOAD_EMPTY, and no games are added for that
                    // response.
                    if (listInfos.getErrorInfo().getErrorCode() != 0) {
                        hasError = true;
                        mLoadView.showStatus(LoadView.LOAD_EMPTY);
                    } else {
                        // The load-more footer is enabled only while the server reports more
                        // games.
                        haveMoreGames = listInfos.isHaveMoreGames();
                        if (!haveMoreGames) {
                            newest_listView.setPullLoadEnable(false);
                        } else {
                            newest_listView.setPullLoadEnable(true);
                        }
                        gameInfos.addAll(listInfos.getGames());
                        if (listInfos.getGames().size() != 0) {
                            // ITEM_COUNT is a string parsed here; if it were "20", lastIndex would
                            // go 0, 20, 40 over three non-empty pages, while a page with no games
                            // leaves it unchanged.
                            lastIndex += Integer.parseInt(Constants.ITEM_COUNT);
                        }
                        // The adapter shares gameInfos, so notifying it shows the appended games.
                        adapter.notifyDataSetChanged();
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
                    // Runs at the end of the command and sets LOAD_LIST unless onSuccess or
                    // onFailure just set an error status while no games are shown.
                    if (!hasError || !gameInfos.isEmpty()) {
                        mLoadView.showStatus(LoadView.LOAD_LIST);
                    }
                }

                @Override
                public void onFailure(JPResponse response) {
                    // Sets the flag that onFinish checks, so an empty list keeps showing
                    // LOAD_ERROR.
                    hasError = true;
                    mLoadView.showStatus(LoadView.LOAD_ERROR);

                }
            }, false);
        }

    }

}
