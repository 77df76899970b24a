/*
 * Shows the guide content for one game in four sections: videos in a sideways-scrolling grid, then
 * news, reviews and guides in lists. After inflating and wiring views, initViews shows a loading
 * state and installs a static Handler; a PARSE_GAMEDETAILINFO_DONE message carrying a
 * GameDetailInfo fills each non-empty section and hides the title of each empty one. The LoadView
 * retry button runs httpTask, which fetches a page of guide entries and hands the JSON to a parser
 * command run by the host activity; parsed entries are appended and the offset advanced. Tapping a
 * video opens the SDK video player, and tapping any list row opens DataDetailActivity.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.DataVideoAdapter;
import com.pelvovex.android.embedded.gamecenter.adapter.DatasAdapter;
import com.pelvovex.android.embedded.gamecenter.command.ParserGameRaidersJsonCommand;
import com.pelvovex.android.embedded.gamecenter.entity.DataInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameDetailInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameRaidersListInfo;
import com.pelvovex.android.embedded.gamecenter.entity.VideoInfo;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.embedded.gamecenter.util.Utils;
import com.pelvovex.android.embedded.gamecenter.view.DataListView;
import com.pelvovex.android.embedded.gamecenter.view.LoadView;
import com.pelvovex.android.framework.common.JPBaseEntity;
import com.pelvovex.android.framework.mvc.common.JPIResponseListener;
import com.pelvovex.android.framework.mvc.common.JPRequest;
import com.pelvovex.android.framework.mvc.common.JPResponse;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.http.AsyncHttpClient;
import com.pelvovex.android.framework.util.http.AsyncHttpResponseHandler;
import com.pelvovex.android.framework.util.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 攻略页面
 */
@SuppressLint("HandlerLeak")
public class DataFragment extends BaseFragment {
	private View dataview;

	private GridView data_videos;
	private TextView title_video;
	private DataListView data_news;
	private TextView title_news;
	private DataListView data_test;
	private TextView title_test;
	private TextView title_guide;
	private DataListView data_guide;

	private GameDetailInfo gameDetailInfo;
	private ScrollView data_scrollview;
	private DatasAdapter guidesAdapter;
	private Button video_left;
	private Button video_right;
	private HorizontalScrollView video_scrollview;
	private LoadView mLoadView;
	/**
	 * Public and static so the parsed detail can be posted from outside the fragment; each
	 * initViews call replaces it with a handler tied to the newest fragment instance.
	 */
	public static Handler handler;
	/**
	 * Offset sent as lastindex in the next guide request; starts at 0 and grows by the item count
	 * only when a page returns rows.
	 */
	private int lastIndex = 0;
	private GameRaidersListInfo listInfos;
	/**
	 * Collects every guide entry parsed from httpTask responses, in arrival order.
	 */
	private ArrayList<DataInfo> gameraiders = new ArrayList<DataInfo>();
	private boolean haveMoreGameRaiders = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		dataview = inflater.inflate(R.layout.data_fragment, container, false);
		findViews();
		setListeners();
		initViews();
		return dataview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		// The loading state stays until the handler or a request callback switches it.
		mLoadView.showStatus(LoadView.LOAD_LOADING);
		mLoadView.setRetryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				httpTask();
			}
		});
		data_scrollview.smoothScrollTo(0, 0);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.PARSE_GAMEDETAILINFO_DONE:
					// The message can arrive after the fragment is detached; getActivity is then
					// null and the message is dropped, since the adapters and display metrics need
					// the activity.
					if (getActivity() != null) {
						gameDetailInfo = (GameDetailInfo) msg.obj;
						HashMap<String, ArrayList<JPBaseEntity>> datasMap = gameDetailInfo.getDatas();
						if (datasMap != null) {
							// 视频加载
							ArrayList<JPBaseEntity> videosList = datasMap.get("videosList");
							if (!videosList.isEmpty()) {
								DataVideoAdapter dataVideoAdapter = new DataVideoAdapter(getActivity(), videosList);
								data_videos.setAdapter(dataVideoAdapter);
								// 获得屏幕分辨率
								DisplayMetrics dm = new DisplayMetrics();
								getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

								int screenWidth = dm.widthPixels;
								// One half-screen column per video with 8-pixel gaps: on a
								// 1080-pixel screen with 3 videos, (3-1)*540 + 540 - 8 = 1612,
								// which equals 3 columns of 532 plus 2 gaps of 8. This fixed width
								// inside the HorizontalScrollView makes the grid scroll sideways
								// with about two videos per screen.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((data_videos.getCount() - 1) * (screenWidth / 2) + screenWidth / 2 - 8,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								data_videos.setLayoutParams(params);
								data_videos.setColumnWidth(screenWidth / 2 - 8);
								data_videos.setSelector(new ColorDrawable(0));
								data_videos.setHorizontalSpacing(8);
								data_videos.setStretchMode(GridView.NO_STRETCH);
								// One column per video keeps all of them on a single row.
								data_videos.setNumColumns(dataVideoAdapter.getCount());
								// Any non-empty section switches the overlay to the list state.
								mLoadView.showStatus(LoadView.LOAD_LIST);
							} else {
								title_video.setVisibility(View.GONE);
							}
							// 新闻
							ArrayList<JPBaseEntity> newsList = datasMap.get("newsList");
							if (!newsList.isEmpty()) {
								DatasAdapter newsAdapter = new DatasAdapter(getActivity(), newsList);
								data_news.setAdapter(newsAdapter);
								mLoadView.showStatus(LoadView.LOAD_LIST);
							} else {
								title_news.setVisibility(View.GONE);
							}
							// 评测
							ArrayList<JPBaseEntity> testsList = datasMap.get("testsList");
							if (!testsList.isEmpty()) {
								DatasAdapter testsAdapter = new DatasAdapter(getActivity(), testsList);
								data_test.setAdapter(testsAdapter);
								mLoadView.showStatus(LoadView.LOAD_LIST);
							} else {
								title_test.setVisibility(View.GONE);
							}
							// 攻略
							ArrayList<JPBaseEntity> guidesList = datasMap.get("guidesList");
							if (!guidesList.isEmpty()) {
								guidesAdapter = new DatasAdapter(getActivity(), guidesList);
								data_guide.setAdapter(guidesAdapter);
								mLoadView.showStatus(LoadView.LOAD_LIST);
							} else {
								title_guide.setVisibility(View.GONE);
							}
							// Only when all four sections are empty is the whole scroll view
							// hidden in favour of the empty state.
							if (videosList.isEmpty() && newsList.isEmpty() && testsList.isEmpty() && guidesList.isEmpty()) {
								data_scrollview.setVisibility(View.GONE);
								mLoadView.showStatus(LoadView.LOAD_EMPTY);
							}
						} else {
							// A detail with no data map is shown the same way as one whose four
							// sections are all empty.
							data_scrollview.setVisibility(View.GONE);
							mLoadView.showStatus(LoadView.LOAD_EMPTY);
						}
					}
					break;
				}

			}
		};
	}

	private void setListeners() {
		// 视频
		data_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				VideoInfo videoInfo = (VideoInfo) parent.getItemAtPosition(pos);
				if (videoInfo != null) {
					// The player gets a GameInfo built from the gameDetailInfo stored by the
					// handler.
					GameInfo mGameInfo = new GameInfo(gameDetailInfo);
					GameCenterSdk.getInstance().enterVideoPlayer(getActivity(), videoInfo.getVideoId(), mGameInfo);
				}
			}
		});
		// 新闻
		data_news.setOnItemClickListener(new ListViewOnClickListener());
		// 评测
		data_test.setOnItemClickListener(new ListViewOnClickListener());
		// 攻略
		data_guide.setOnItemClickListener(new ListViewOnClickListener());
		// 视频左右滑动
		video_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the video strip left the way a left arrow key would; the right button
				// mirrors it.
				video_scrollview.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		});
		video_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				video_scrollview.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Shared by the news, review and guide lists: each row's item is a DataInfo, passed as a
	 * Serializable extra under the "dataInfo" key that DataDetailActivity reads.
	 */
	class ListViewOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			DataInfo dataInfo = (DataInfo) parent.getItemAtPosition(pos);
			if (dataInfo != null) {
				Intent i = new Intent();
				i.setClass(getActivity(), DataDetailActivity.class);
				i.putExtra("dataInfo", dataInfo);
				getActivity().startActivity(i);
			}
		}
	}

	/**
	 * Sends app id, channel id, page size, current offset and a signature as GET parameters;
	 * results come back through callbacks, so the method returns at once. It is called from the
	 * LoadView retry button.
	 */
	private void httpTask() {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();

		params.put("appid", GameCenterSdk.getInstance().getSettings().getAppId());
		params.put("channelid", GameCenterSdk.getInstance().getSettings().getChannelId());
		params.put("itemcount", Constants.ITEM_COUNT);
		// The offset goes out as a string, for example "0" for the first page.
		params.put("lastindex", lastIndex + "");
		params.put("sign", Utils.md5());
		client.get(GameCenterSdk.getInstance().getGAMERAIDERSS_URL(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				parserJson(content);
				JPLogger.d("http", "推荐列表请求返回值：" + content);
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure shows the error state, whose retry button calls this method
				// again.
				mLoadView.showStatus(LoadView.LOAD_ERROR);
				super.onFailure(error);
			}

		});
	}

	private void parserJson(String strJson) {
		((GameDetailFragmentActivity)getActivity()).getJPApplication().registerCommand("ParserGameRaidersJsonCommand", ParserGameRaidersJsonCommand.class);
		JPRequest request = new JPRequest();
		request.setData(strJson);
		((GameDetailFragmentActivity)getActivity()).doCommand("ParserGameRaidersJsonCommand", request, new JPIResponseListener() {

			@Override
			public void onSuccess(JPResponse response) {
				listInfos = (GameRaidersListInfo) response.getData();
				// A non-zero server error code is shown as an empty page rather than an error.
				if (listInfos.getErrorInfo().getErrorCode() != 0) {
					mLoadView.showStatus(LoadView.LOAD_EMPTY);
				} else {
					haveMoreGameRaiders = listInfos.isHaveMoreDatas();
					gameraiders.addAll(listInfos.getDatasList());
					if (listInfos.getDatasList().size() != 0) {
						// Constants.ITEM_COUNT must be a numeric string or parseInt throws; with a
						// count of 10, a page with rows moves lastIndex from 0 to 10, while an
						// empty page leaves it so the next request asks for the same offset.
						lastIndex += Integer.parseInt(Constants.ITEM_COUNT);
					}
					guidesAdapter.notifyDataSetChanged();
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
				mLoadView.showStatus(LoadView.LOAD_LIST);
			}

			@Override
			public void onFailure(JPResponse response) {
				// A parser failure shows the error state with its retry button.
				mLoadView.showStatus(LoadView.LOAD_ERROR);
			}

		}, false);
	}

	/**
	 * Fills the view fields from the inflated dataview; must run before setListeners and initViews
	 * use them.
	 */
	private void findViews() {
		data_videos = (GridView) dataview.findViewById(R.id.data_video_gv);
		title_video = (TextView) dataview.findViewById(R.id.data_video_title);

		data_news = (DataListView) dataview.findViewById(R.id.data_news);

		title_news = (TextView) dataview.findViewById(R.id.data_news_title);

		data_test = (DataListView) dataview.findViewById(R.id.data_test);
		title_test = (TextView) dataview.findViewById(R.id.data_test_title);

		title_guide = (TextView) dataview.findViewById(R.id.data_guide_title);
		data_guide = (DataListView) dataview.findViewById(R.id.data_guide);
		mLoadView = (LoadView) dataview.findViewById(R.id.data_loadview);

		video_left = (Button) dataview.findViewById(R.id.data_video_left);
		video_right = (Button) dataview.findViewById(R.id.data_video_right);
		video_scrollview = (HorizontalScrollView) dataview.findViewById(R.id.data_video_scrollview);
		data_scrollview = (ScrollView) dataview.findViewById(R.id.data_scrollview);
	}
}
