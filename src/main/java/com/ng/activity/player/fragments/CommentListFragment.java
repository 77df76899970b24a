/*
 * Shows a pull-to-refresh list of comments for one content id and content type, newest first by
 * id, fetched 18 at a time from the comment service. onRefresh and onLoadMore both go through
 * getComments, which moves the shared page counter before sending. The asynchronous reply uses
 * that counter to replace or append. It steps the counter back when no reply message arrives, then
 * updates load-more and the empty message. CommentAdapter draws the rows.
 */
package com.ng.activity.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.CommentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.gifview.GifView;
import org.ql.views.listview.QLXListView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * 评论列表页面
 */
public final class CommentListFragment extends BaseFragment implements QLHttpResult, QLXListView.IXListViewListener {
	private View contentView;
	private List<CommentInfo> commentInfos;
	private QLXListView listView;
	private CommentAdapter adapter;
	private int totalCount;
	private View loaddingLayout;
	private int id;
	private int page = 0;
	private int contentType;
	private TextView tvMsg;

	/**
	 * Both values go into the arguments bundle so onCreate can restore them after the framework
	 * recreates the fragment.
	 */
	public static CommentListFragment newInstance(TabInfo tabInfo) {
		CommentListFragment fragment = new CommentListFragment();
		fragment.id = tabInfo.id;
		fragment.contentType = tabInfo.contentType;
		Bundle args = new Bundle();
		args.putInt("id", tabInfo.id);
		args.putInt("contentType", tabInfo.contentType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			id = getArguments().getInt("id", id);
			contentType = getArguments().getInt("contentType", contentType);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_comment_list_parade, null, false);
		listView = (QLXListView) contentView.findViewById(R.id.listView);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		// A fresh empty list for each view; the adapter shares it until the first reply replaces
		// it.
		commentInfos = new ArrayList<CommentInfo>();
		adapter = new CommentAdapter(getActivity(), commentInfos);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		loaddingLayout = contentView.findViewById(R.id.loadding);
		listView.startRefresh();
		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * A start of 0 resets page to 0, and any other start advances it. For example, onLoadMore with
	 * page 0 sends start 18 and leaves page at 1.
	 */
	private void getComments(int id, int start, int limit) {
		if (start == 0) {
			page = 0;
		} else {
			page++;
		}
		tvMsg.setVisibility(View.GONE);
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public.getUrl("/pms-service/comment/comment_list"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", "" + id);
		entity.put("contentType", "" + contentType);
		entity.put("sort", "id");
		entity.put("dir", "desc");
		entity.put("start", start);
		entity.put("limit", limit);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void reply(QLHttpReply reply) {
		loaddingLayout.setVisibility(View.GONE);
		if (reply.getReplyMsg() != null) {
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
			if (jsonObj != null) {
				String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
				totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
				// A refresh replaces the whole list; a load-more appends the next page.
				List<CommentInfo> result = Public.getGson().fromJson(jsonStr, new TypeToken<List<CommentInfo>>() {
				}.getType());
				if (page == 0) {
					commentInfos = result;
				} else {
					commentInfos.addAll(result);
				}
			}
		} else if (page > 0) {
			// Undoes the page step from getComments, so the next load-more repeats the same start.
			page--;
		}
		// Load-more stays on only while the server total exceeds what is loaded. With 30 in total,
		// the first 18 keep it on; after the second reply, 30 are loaded and it turns off.
		if (totalCount <= commentInfos.size()) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		// A total of 0 shows the empty message that getComments hid.
		if (totalCount == 0) {
			tvMsg.setVisibility(View.VISIBLE);
		}
		// setData is needed because a refresh makes the list above a new object.
		adapter.setData(commentInfos);
		adapter.notifyDataSetChanged();
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	// 下拉刷新回调
	@Override
	public void onRefresh() {
		getComments(id, 0, 18);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// The next start is one page past the current one: with page 2, the request starts at 54.
		getComments(id, (page + 1) * 18, 18);
	}

	/**
	 * Stops the GIF ad view in this layout before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		((GifView) contentView.findViewById(R.id.ads_image_view).findViewById(R.id.ads_image)).destroy();
		super.onDestroyView();
	}

	/**
	 * Loads the comment page's ads into contentView through the host, which must be a
	 * VideoPlayerActivity because it is cast directly.
	 */
	@Override
    public void notifyDataSetChanged() {
		VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
		String url = "/pms-service/ads/comment/comment_list";
		activity.loadTabAds(activity.getHttpAdsInfo("获取评论页广告", url, false, false), contentView);
    }
}
