/*
 * Shows a paged list of videos and opens the SDK video player for a tapped row. httpTask sends
 * appid, channelid, itemcount and lastindex. parserJson runs ParserVideoJsonCommand through the
 * host MainTabFragmentActivity and appends the result to videoInfos, which VideoAdapter renders.
 * Pull to refresh clears the list and starts again at offset 0, while load more asks for the next
 * offset as long as the last response reported more videos.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.VideoAdapter;
import com.pelvovex.android.embedded.gamecenter.command.ParserVideoJsonCommand;
import com.pelvovex.android.embedded.gamecenter.entity.VideoInfo;
import com.pelvovex.android.embedded.gamecenter.entity.VideoListInfo;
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

public class VideoFragment extends BaseFragment implements PelvoVexBaseListView.IXListViewListener {
	private View videoView;
	private RefreshListView video_listView;
	private LoadView mLoadView;
	private Handler videoHandler;
	/**
	 * Backing list handed to the adapter; good pages are appended to it and only pullRefresh
	 * clears it.
	 */
	private ArrayList<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
	private VideoAdapter adapter;

	private VideoListInfo listInfos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		videoView = inflater.inflate(R.layout.video_fragment, container, false);
		video_listView = (RefreshListView) videoView
				.findViewById(R.id.video_listview);
		mLoadView = (LoadView) videoView.findViewById(R.id.video_loadview);
		// Starts as loading; retry resends the request with the current lastIndex.
		mLoadView.showStatus(LoadView.LOAD_LOADING);
		mLoadView.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httpTask();
			}
		});
		videoHandler = new Handler();
		video_listView.setXListViewListener(this);
		// parserJson uses adapter, which is assigned a few lines below, so the asynchronous
		// response must arrive after this method returns.
		httpTask();
		listInfos = new VideoListInfo();
		adapter = new VideoAdapter(getActivity(), videoInfos);
		video_listView.setAdapter(adapter);
		video_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoInfo videoInfo = (VideoInfo) video_listView
						.getItemAtPosition(position);
				// Rows without a VideoInfo are skipped; the player gets both the video id and the
				// linked game info.
				if (videoInfo != null) {
					GameCenterSdk.getInstance().enterVideoPlayer(
							getActivity(), videoInfo.getVideoId(),
							videoInfo.getGameInfo());
				}
			}
		});

		return videoView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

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

	private static final int QUERY_DOWNLOAD_PROGRESS = 10;

	private boolean haveMore = false;// 是否还有更多视频
	/**
	 * Offset sent as lastindex; it moves up by ITEMCOUNT after each non-empty page, giving 0, 10,
	 * 20 and so on.
	 */
	private int lastIndex = 0;

	private void getMore() {
		if (haveMore) {
			httpTask();
		}
	}

	/**
	 * Resets paging and empties the list before asking again from offset 0; the null check lets
	 * this run before onCreateView has built the adapter.
	 */
	public void pullRefresh() {
		haveMore = false;
		lastIndex = 0;
		videoInfos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		httpTask();
	}

	/**
	 * Stops both list indicators and stamps the current local time.
	 */
	private void onLoad() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// 获取当前时间
		String localTime = dateFormat.format(new Date());
		video_listView.stopRefresh();
		video_listView.stopLoadMore();
		video_listView.setRefreshTime(localTime);
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, starts the new request and hides the indicator at once, before the
		// response arrives.
		videoHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefresh();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Scheduled only while more videos were reported; getMore checks the flag again in case a
		// refresh reset it during the delay.
		if (haveMore) {
			videoHandler.postDelayed(new Runnable() {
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
	 * Sent as itemcount and also parsed to move lastIndex forward.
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
		// Used only for the debug log; the request itself sends params to the bare video URL.
		String url = GameCenterSdk.getInstance().getVIDEO_URL()
				+ "?appid="
				+ GameCenterSdk.getInstance().getSettings().getAppId()
				+ "&channelid="
				+ GameCenterSdk.getInstance().getSettings().getChannelId()
				+ "&itemcount=" + ITEMCOUNT + "&lastindex=" + lastIndex
				+ "&sign=" + Utils.md5();
		JPLogger.d("URL", url);
		client.get(GameCenterSdk.getInstance().getVIDEO_URL(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						parserJson(content);
						JPLogger.d("http", "视频列表请求返回值：" + content);
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						// A network failure keeps the list and lastIndex, so retry asks for the
						// same page.
						mLoadView.showStatus(LoadView.LOAD_ERROR);
						super.onFailure(error);
					}
				});
	}

	private void parserJson(String strJson) {
		MainTabFragmentActivity activity = (MainTabFragmentActivity) getActivity();
		if (activity != null) {
			activity.getJPApplication().registerCommand(
					"ParserVideoJsonCommand",
					ParserVideoJsonCommand.class);
			JPRequest request = new JPRequest();
			request.setData(strJson);
			activity.doCommand("ParserVideoJsonCommand", request,
					new JPIResponseListener() {
						private boolean hasError;

						@Override
						public void onSuccess(JPResponse response) {
							listInfos = (VideoListInfo) response.getData();
							// A non-zero error code leaves videoInfos, lastIndex and haveMore
							// untouched and shows the empty state.
							if (listInfos.getErrorInfo().getErrorCode() != 0) {
								hasError = true;
								mLoadView.showStatus(LoadView.LOAD_EMPTY);
							} else {
								haveMore = listInfos.isHaveMore();
								if (!haveMore) {
									video_listView.setPullLoadEnable(false);
								} else {
									video_listView.setPullLoadEnable(true);
								}
								videoInfos.addAll(listInfos.getVideos());
								// Advances by the page size, not by the count returned: 3 videos
								// at lastIndex 20 still move it to 30.
								if (listInfos.getVideos().size() != 0) {
									lastIndex = lastIndex
											+ Integer.parseInt(ITEMCOUNT);
								}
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
							// Sets LOAD_LIST unless onSuccess or onFailure just set an error status while
							// nothing is shown.
							if (!hasError || !videoInfos.isEmpty()) {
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
