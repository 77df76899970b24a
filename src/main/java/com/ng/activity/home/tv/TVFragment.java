/*
 * Shows the channels of one section in a pull-to-refresh list and loads them from the section
 * content service in pages of 18. onRefresh and onLoadMore move the page counter and send one
 * request, and reply either replaces or extends the shared sectionContents list before handing it
 * to the adapter. A failed reply rolls a load-more page back. Scroll state toggles the adapter's
 * busy flag, so images load only while the list is idle. The section arrives through newInstance
 * and is restored from the arguments bundle.
 */
package com.ng.activity.home.tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.data.manager.PlayerManager;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.listview.QLXListView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public class TVFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, QLHttpResult, QLXListView.IXListViewListener {

	private QLXListView listView;
	private TVContentAdapter contentAdapter;
	private View contentView, maskLoading;
	private SectionInfo sectionInfo;
	private List<BroadcastChannel> sectionContents;
	/**
	 * page counts load-more steps from 0; a request starts at page × 18, so page 2 starts at item
	 * 36.
	 */
	private int totalCount, page = 0;

	/**
	 * sectionInfo is set here and also saved in arguments as JSON, so a fragment recreated from
	 * saved state gets it back in onCreate. When it is null, onCreateView returns the layout
	 * without loading anything.
	 */
	public static TVFragment newInstance(SectionInfo sectionInfo) {
		TVFragment f = new TVFragment();
		f.sectionInfo = sectionInfo;
		Bundle args = new Bundle();
		args.putString("sectionInfo", Public.getGson().toJson(sectionInfo));
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the JSON copy survives fragment recreation, so the section is rebuilt from it when
		// the field is empty.
		if (sectionInfo == null && getArguments() != null) {
			String json = getArguments().getString("sectionInfo");
			if (json != null)
				sectionInfo = Public.getGson().fromJson(json, SectionInfo.class);
		}
	}

	@Override
	public void onDestroy() {
		if (contentAdapter != null)
			contentAdapter.release();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Back at rest, rows are bound again with busy false, so images whose callbacks were
			// dropped during scrolling are requested again.
			contentAdapter.setBusy(false);
			contentAdapter.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			contentAdapter.setBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			contentAdapter.setBusy(true);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.tv_section_listview, null, false);

		maskLoading = contentView.findViewById(R.id.mask_loadding);
		maskLoading.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch, so the list under the loading mask cannot be
			// used until onLoad hides it.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (QLXListView) contentView.findViewById(R.id.listView);
		if (sectionInfo == null)
			return contentView;
		// Nothing from here on runs without a section, so the adapter and list listeners exist
		// only when sectionInfo is set.
		contentAdapter = new TVContentAdapter(getActivity());
		listView.setOnScrollListener(this);
		listView.setAdapter(contentAdapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		reLoad();
		return contentView;
	}

	public synchronized void notifyDataSetChanged() {
		if (listView != null)
			contentAdapter.notifyDataSetChanged();
	}

	private void getSectionContent(int sectionId, int pageStart, int pageLimit) {
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public.getUrl("/pms-service/section/content_list"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", pageStart);
		entity.put("limit", pageLimit);
		entity.put("portalId", 56);
		entity.put("id", sectionId);
		entity.put("contentType", 4);
		entity.put("sort", sectionInfo.getRankingMode());
		// The tags, area and year filters are sent only when present and not "-1".
		if (sectionInfo.getTags() != null && !sectionInfo.getTags().equals("-1"))
			entity.put("tags", sectionInfo.getTags());
		if (sectionInfo.getArea() != null && !sectionInfo.getArea().equals("-1"))
			entity.put("area", sectionInfo.getArea());
		if (sectionInfo.getYear() != null && !sectionInfo.getYear().equals("-1"))
			entity.put("year", sectionInfo.getYear());
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {
		if (reply.getReplyMsg() != null) {
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
			if (jsonObj != null) {
				String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
				totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
				List<BroadcastChannel> list = Public.getGson().fromJson(jsonStr, new TypeToken<List<BroadcastChannel>>() {
				}.getType());
				// Page 0 replaces the list; any later page is appended to the list already loaded.
				if (page == 0) {
					sectionContents = list;
				} else
					sectionContents.addAll(list);
				for (int index = 0; index < sectionContents.size(); index++) {
					BroadcastChannel bc = sectionContents.get(index);
					// A timestamp query is appended to each screenshot URL, so every reply gives
					// new URLs and the image loader fetches the screenshots again instead of
					// reusing the ones it already has.
					bc.setScreenshotURL(bc.getScreenshotURL() + "?flag=" + System.currentTimeMillis());
				}

				contentAdapter.setData(sectionContents, sectionInfo.getId());
				contentAdapter.notifyDataSetChanged();

				if(sectionInfo.getId() == 830){
					//只有广播栏目要做特殊处理
					contentAdapter.setBroadcastSection(true);
				}
				// Loading more stays possible only while the server reports more items than are
				// held: 40 total with 36 loaded enables it, 40 loaded disables it.
				if (totalCount > sectionContents.size())
					listView.setPullLoadEnable(true);
				else
					listView.setPullLoadEnable(false);
				// This time is the reference point the adapter uses for each programme's progress.
				Public.liveListRefreshTime = System.currentTimeMillis();
			} else if (page > 0) {
				// The page is stepped back after a failed load-more, so the next attempt asks for
				// the same offset again.
				page--;
			}
		} else if (page > 0) {
			page--;
		}
		// Runs on success and failure alike, ending both refresh and load-more animations and
		// hiding the loading mask.
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());
		maskLoading.setVisibility(View.GONE);
	}

	public void reLoad() {
		// Starts the list's refresh state; the first page is requested in onRefresh.
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		page = 0;
		getSectionContent(sectionInfo.getId(), 0, 18);
	}

	@Override
	public void onLoadMore() {
		page++;
		getSectionContent(sectionInfo.getId(), page * 18, 18);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of sectionContents, so position 1 opens the first channel.
		BroadcastChannel info = sectionContents.get(position - 1);
		PlayerManager.play(getActivity(), 4, info.getId(), info.getFeeFlag(), sectionInfo.getId());
	}
}
