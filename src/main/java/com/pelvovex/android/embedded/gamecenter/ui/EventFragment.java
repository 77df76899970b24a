/*
 * Lists a game's gift packages and opens EventDetailActivity for a tapped package. The first page
 * arrives through the static handler: a message whose what is PARSE_GAMEDETAILINFO_DONE, carrying
 * a GameDetailInfo, supplies the package list and creates the adapter. httpTask asks the packages
 * URL for further items, using lastIndex as the offset. The JSON reply is parsed by
 * ParserPackagesJsonCommand on the hosting GameDetailFragmentActivity, and the parsed packages are
 * appended to the same list object the adapter was built with. Along this path the load view
 * switches between loading, list, empty and error states, and its retry button reruns httpTask.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.EventAdapter;
import com.pelvovex.android.embedded.gamecenter.command.ParserPackagesJsonCommand;
import com.pelvovex.android.embedded.gamecenter.entity.GameDetailInfo;
import com.pelvovex.android.embedded.gamecenter.entity.PackageInfo;
import com.pelvovex.android.embedded.gamecenter.entity.PackagesListInfo;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.embedded.gamecenter.util.Utils;
import com.pelvovex.android.embedded.gamecenter.view.DataListView;
import com.pelvovex.android.embedded.gamecenter.view.LoadView;
import com.pelvovex.android.framework.mvc.common.JPIResponseListener;
import com.pelvovex.android.framework.mvc.common.JPRequest;
import com.pelvovex.android.framework.mvc.common.JPResponse;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.http.AsyncHttpClient;
import com.pelvovex.android.framework.util.http.AsyncHttpResponseHandler;
import com.pelvovex.android.framework.util.http.RequestParams;

import java.util.ArrayList;

/**
 * 
 * 礼包活动
 * 
 */
@SuppressLint("HandlerLeak")
public class EventFragment extends BaseFragment {

	private View eventView;
	private DataListView event_listView;
	private  EventAdapter eventAdapter;
	private LoadView mLoadView;
	private GameDetailInfo gameDetailInfo;
	private ArrayList<PackageInfo> packages = new ArrayList<PackageInfo>();
	/**
	 * Static and reassigned on every initViews call, so messages reach the handler of the most
	 * recently created view.
	 */
	public  static  Handler handler ;
	private PackagesListInfo listInfos;
	/**
	 * Offset sent as "lastindex"; it advances by ITEM_COUNT after each successful, non-empty page.
	 */
	private int lastIndex = 0;
	private boolean haveMoreGamePackages = false ; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		eventView = inflater.inflate(R.layout.event_fragment, container, false);
		findViews();
		setListeners();
		initViews();
		return eventView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void initViews() {
		// Stays in the loading state until the handler or a request reports a result.
		mLoadView.showStatus(LoadView.LOAD_LOADING);
		mLoadView.setRetryClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				httpTask();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.PARSE_GAMEDETAILINFO_DONE:
					// Skipped while the fragment is detached, because getActivity is then null and
					// the adapter needs a context.
					if(getActivity() != null){
						gameDetailInfo = (GameDetailInfo) msg.obj;
						if(gameDetailInfo != null){
							// The adapter holds this same list, so the packages that parserJson
							// adds to it later show up after notifyDataSetChanged.
							packages = gameDetailInfo.getPackages();
							if (!packages.isEmpty()) {
								eventAdapter = new EventAdapter(getActivity(),packages);
								event_listView.setAdapter(eventAdapter);
								mLoadView.showStatus(LoadView.LOAD_LIST);
							}else{
								mLoadView.showStatus(LoadView.LOAD_EMPTY);
							}
						}else{
							mLoadView.showStatus(LoadView.LOAD_EMPTY);
						}
					}
					break;
				default:
					break;
				}
			}
		};

	}
	private void setListeners() {
		event_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Items come from the adapter's package list; a null item starts nothing.
				PackageInfo packageInfo = (PackageInfo) parent.getItemAtPosition(pos);
				if (packageInfo != null) {
					Intent i = new Intent();
					i.setClass(getActivity(),EventDetailActivity.class);
					// Uses the same key under which EventDetailActivity reads the package with
					// getSerializable.
					i.putExtra("packageInfo", packageInfo);
					getActivity().startActivity(i);
				}
			}
		});
	}

	private void findViews() {
		event_listView = (DataListView) eventView
				.findViewById(R.id.event_listview);
		mLoadView = (LoadView) eventView.findViewById(R.id.event_loadview);
	}
	
	
	private void httpTask() {
		AsyncHttpClient mTask = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		param.put("appid",GameCenterSdk.getInstance().getSettings().getAppId());
		param.put("channelid",GameCenterSdk.getInstance().getSettings().getChannelId());
		// Reads gameDetailInfo, so this request depends on the handler having already received a
		// GameDetailInfo.
		param.put("gameid",gameDetailInfo.getGameId());
		param.put("itemcount",Constants.ITEM_COUNT);
		// Sent as a string; for example, if ITEM_COUNT were "10", the offset after two non-empty
		// pages would be "20".
		param.put("lastindex",lastIndex+"");
		param.put("sign", Utils.md5());
		JPLogger.d("Url", param.toString());
		mTask.get(GameCenterSdk.getInstance().getGAMEPACKAGES_URL(),param,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error) {
						mLoadView.showStatus(LoadView.LOAD_ERROR);
						super.onFailure(error);
					}

					@Override
					public void onSuccess(String content) {
						// 解析网络返回的JSON数据
						parserJson(content);
						JPLogger.d("http", "礼包活动请求返回值：" + content);
						super.onSuccess(content);
					}
				});
	}

	/**
	 * Registers the parser command with the host activity's application on each call, then runs it
	 * with the raw JSON as the request data; both casts require the fragment to be hosted by
	 * GameDetailFragmentActivity.
	 */
	private void parserJson(String strJson) {
		((GameDetailFragmentActivity) getActivity()).getJPApplication()
				.registerCommand("ParserPackagesJsonCommand",ParserPackagesJsonCommand.class);
		JPRequest _request = new JPRequest();
		_request.setData(strJson);
		((GameDetailFragmentActivity) getActivity()).doCommand(
				"ParserPackagesJsonCommand", _request,
				new JPIResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(JPResponse _response) {
						listInfos= (PackagesListInfo) _response.getData();
						// A nonzero server error code is shown as an empty list, not as an error.
						if(listInfos.getErrorInfo().getErrorCode() != 0){
							mLoadView.showStatus(LoadView.LOAD_EMPTY);
						}else{
							haveMoreGamePackages = listInfos.isHaveMorePackages();
							packages.addAll(listInfos.getPackagesList());
							// An empty page leaves lastIndex unchanged, so the next request asks
							// for the same offset again.
							if(listInfos.getPackagesList().size() != 0){
								lastIndex += Integer.parseInt(Constants.ITEM_COUNT);
							}
							// Refreshes the shared list that addAll just extended; eventAdapter is
							// only created by the handler.
							eventAdapter.notifyDataSetChanged();
							mLoadView.showStatus(LoadView.LOAD_LIST);
							
						}
					}

					@Override
					public void onRuning(JPResponse _response) {

					}

					@Override
					public void onFinish() {
						mLoadView.showStatus(LoadView.LOAD_LIST);

					}

					@Override
					public void onFailure(JPResponse _response) {
						// A failed parse shows the error state, whose retry button calls httpTask
						// again.
						mLoadView.showStatus(LoadView.LOAD_ERROR);

					}

				}, false);
	}
}
