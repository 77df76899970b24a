/*
 * Shows a paged list of SectionContent items from the section content_list service through a
 * CommunityAdapter, with pull-to-refresh and load-more from QLXListView. page holds the page
 * index: refresh resets it to 0, load-more increments it, and a reply with no message steps it
 * back. A reply replaces the list on page 0 and appends to it otherwise, and load-more stays
 * enabled only while the server's totalCount exceeds the items held. A click opens a browser, a
 * BBS screen or the player, depending on the content type.
 */
package com.ng.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.bbs.BbsActivity;
import com.ng.activity.web.BrowserActivity;
import com.ng.data.Public;
import com.ng.data.manager.PlayerManager;
import com.jalnefen.pms.core.pojo.SectionContent;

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

public class NewsActivity extends BaseHomeTabActivity implements QLXListView.IXListViewListener,AdapterView.OnItemClickListener {
	private QLXListView listView;
	private CommunityAdapter adapter;
	private List<SectionContent> sectionInfos;
	/**
	 * Pages hold 18 items, and page n requests from start 18 * n, e.g. page 2 starts at 36.
	 */
	private int page = 0;
	private int totalCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		this.adapter = new CommunityAdapter(this);
		initView();
		getContentList(0, 18);
	}

	private void initView() {
		this.listView = ((QLXListView) findViewById(R.id.listView));
		this.listView.setAdapter(adapter);
		this.listView.setPullLoadEnable(false);
		this.listView.setXListViewListener(this);
		this.listView.setOnItemClickListener(this);
	}

	private void getContentList(int start, int limit) {
		showLoaddingMask();
		QLHttpUtil httpUtil = new SMCHttpGet(getApplicationContext());
		httpUtil.setUrl(Public
				.getUrl("/pms-service/section/content_list"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("id", 4024);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					@SuppressWarnings("static-access")
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply
							.getReplyMsg().toString());
					String jsonStr = QLJsonUtil.doString(
							jsonObj.get("results"), "[]");
					// totalCount is checked against the loaded size below, e.g. 40 total with 36
					// held keeps load-more on.
					totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
					List<SectionContent> list = Public
							.getGson()
							.fromJson(
									jsonStr,
									new TypeToken<List<SectionContent>>() {
									}.getType());

					if (page == 0) {
						sectionInfos = list;
					} else {
						sectionInfos.addAll(list);
					}

					if (sectionInfos != null) {
						adapter.setData(sectionInfos);
						adapter.notifyDataSetChanged();
					}

					if (totalCount > sectionInfos.size()) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else {
					// Undoes the increment from onLoadMore, so the next load-more asks for the
					// same page again.
					if (page > 0) {
						page--;
					}
				}

				// Runs for every reply, with or without data, so the refresh and load-more
				// indicators stop and the loading mask goes away.
				onLoad();
			}
		});
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());
		removeLoaddingMask();
	}

	@Override
	public void onRefresh() {
		page = 0;
		getContentList(0, 18);
	}

	@Override
	public void onLoadMore() {
		page++;
		getContentList(18 * page, 18);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id comes from CommunityAdapter.getItemId, which returns the adapter position, so it
		// indexes sectionInfos directly.
		SectionContent info = sectionInfos.get((int) id);
		// Type 11 opens the advert URL in BrowserActivity, type 13 opens BbsActivity by content
		// id, and any other type goes to PlayerManager with its fee flag.
		if ((11==info.getContentType())) {
			Intent intent = new Intent(this,BrowserActivity.class);
			intent.putExtra("url", info.getAdvertUrl());
			intent.putExtra("sectionId", 4024);
			startActivity(intent);
		}else if((13==info.getContentType())){//话题
			Intent intent=new Intent(this,BbsActivity.class);
			intent.putExtra("id", info.getId());
			intent.putExtra("sectionId", 4024);
			startActivity(intent);
			
		}else {
			PlayerManager.play(this, info.getContentType(), info.getId(),
					info.getFeeFlag(),4024);
		}

	}
}
