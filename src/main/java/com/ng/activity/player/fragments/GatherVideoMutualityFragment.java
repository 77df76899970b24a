/*
 * Shows related content for one object id as a paged list, fetched over HTTP and rendered with a
 * holder-based adapter and async thumbnails. onRefresh and onLoadMore call getDatas with an offset
 * and a page size of 18. The page counter is shared by getDatas, reply and onLoadMore: getDatas
 * advances it, reply uses it to choose between replacing and appending the list, and rolls it back
 * when there is no reply message. Tapping a row asks the host VideoPlayerActivity to reload with
 * that item's id and fee flag.
 */
package com.ng.activity.player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.CommonContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.listview.QLXListView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public final class GatherVideoMutualityFragment extends BaseFragment implements
		QLHttpResult, QLXListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * The id goes both into the field and into the arguments bundle, so onCreate can restore it
	 * from the arguments when the fragment is recreated; the field value is the fallback if the
	 * key is absent.
	 */
	public static GatherVideoMutualityFragment newInstance(TabInfo tabInfo) {
		GatherVideoMutualityFragment fragment = new GatherVideoMutualityFragment();
		fragment.id = tabInfo.id;
		Bundle args = new Bundle();
		args.putInt("id", tabInfo.id);
		fragment.setArguments(args);
		return fragment;
	}

	private View contentView;
	private QLXListView listView;
	private LiveParadeAdapter adapter;
	private List<CommonContent> videoInfos;

	private int page = 0;
	private View loaddingLayout;
	private int totalCount;
	private TextView tvMsg;
	private QLAsyncImage asyncImage;
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			id = getArguments().getInt("id", id);
		}
		// Created here and released in onDestroy; the adapter's getView depends on it for every
		// thumbnail.
		asyncImage = new QLAsyncImage(getActivity());
	}

	@Override
	public void onDestroy() {
		if (asyncImage != null) {
			asyncImage.release();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_mutuality_parade,
				null, false);
		listView = (QLXListView) contentView.findViewById(R.id.listView);
		// The adapter starts with this same list instance, but reply may replace videoInfos with a
		// new list, which is why reply calls adapter.setData before notifying.
		videoInfos = new ArrayList<CommonContent>();
		adapter = new LiveParadeAdapter(getActivity(), videoInfos);
		listView.setAdapter(adapter);
		loaddingLayout = contentView.findViewById(R.id.loadding);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		// Load-more stays off until a reply reports a totalCount larger than the number of loaded
		// items.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		loaddingLayout = contentView.findViewById(R.id.loadding);
		listView.startRefresh();
		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * A start of 0 resets page to 0, and any other start advances it by one. For example,
	 * onLoadMore with page 1 requests start 36 and leaves page at 2.
	 */
	private void getDatas(int id, int start, int limit) {
		tvMsg.setVisibility(View.GONE);
		if (start == 0) {
			page = 0;
		} else {
			page++;
		}
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public.getUrl("/pms-service/common/search_related"));
		Map<String, Object> entity = new HashMap<String, Object>();
		// objectId is sent as a string and start and limit as ints; the type fields are fixed to
		// "9", matching the type that onItemClick passes to resetData.
		entity.put("objectId", "" + id);
		entity.put("objectType", "9");
		entity.put("contentType", "9");
		entity.put("sort", "1");
		entity.put("start", start);
		entity.put("limit", limit);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {
		loaddingLayout.setVisibility(View.GONE);
		if (reply.getReplyMsg() != null) {
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg()
					.toString());
			if (jsonObj != null) {
				String jsonStr = QLJsonUtil.doString(jsonObj.get("results"),
						"[]");
				List<CommonContent> list = Public.getGson().fromJson(
						jsonStr, new TypeToken<List<CommonContent>>() {
						}.getType());
				totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
				// Page 0 replaces the whole list with the parsed results, and later pages are
				// appended. Missing results parse from "[]".
				if (page == 0) {
					videoInfos = list;
				} else {
					videoInfos.addAll(list);
				}

				if (totalCount == 0) {
					tvMsg.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With no reply message, the advance made by getDatas is undone, so the next load-more
			// asks for the same offset again.
			if (page > 0)
				page--;
		}
		// For example, a totalCount of 40 with 36 items loaded keeps load-more on, while 40 items
		// loaded turns it off.
		if (totalCount > videoInfos.size()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		// This also runs on a failed first load, while totalCount is still 0, so the empty-message
		// view is shown then too.
		if (totalCount == 0) {
			tvMsg.setVisibility(View.VISIBLE);
		}
		adapter.setData(videoInfos);
		adapter.notifyDataSetChanged();

		// Ends both the refresh and the load-more animation, whichever one started this request.
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private class LiveParadeAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		private List<CommonContent> videoInfos;

		class ViewHolder {
			public TextView tvName, tvScore, tvLength;
			public ImageView ivIcon;
		}

		public LiveParadeAdapter(Context context,
				List<CommonContent> commonContents) {
			this.context = context;
			this.videoInfos = commonContents;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setData(List<CommonContent> commonContents) {
			this.videoInfos = commonContents;
		}

		@Override
		public int getCount() {
			return videoInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return videoInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_mutuality_parade, parent, false);

				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvScore = (TextView) convertView
						.findViewById(R.id.tv_score);
				holder.tvLength = (TextView) convertView
						.findViewById(R.id.tv_length);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommonContent info = videoInfos.get(position);
			holder.tvName.setText(info.getName());
			final ImageView icon = holder.ivIcon;
			// The placeholder is set first so that a recycled row never briefly shows the previous
			// item's bitmap.
			icon.setImageResource(R.drawable.img_broken);
			// 设置标签，用于缓存图片和当前显示图片的比对
			icon.setTag(info.getHorizontalPic());
			asyncImage.loadImage(info.getHorizontalPic(),
					new QLAsyncImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String url) {
							// The callback may arrive after this row has been recycled for another
							// item. The bitmap is applied only if it is not null and the icon's
							// tag still equals the URL that was loaded.
							if (imageBitmap != null) {
								if (icon.getTag() != null) {
									if (icon.getTag().equals(url)) {
										icon.setImageBitmap(imageBitmap);
									}
								}
							}
						}
					});

			return convertView;
		}
	}

	@Override
	public void notifyDataSetChanged() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row at position is read from videoInfos at position - 1, so list positions are one
		// ahead of the data indexes.
		if (getActivity() instanceof VideoPlayerActivity) {
			((VideoPlayerActivity) getActivity()).resetData(
					9,
					videoInfos.get(position - 1)
							.getId(), videoInfos.get(position - 1).getFeeFlag());
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always reloads from offset 0 with 18 items, which resets page.
		getDatas(id, 0, 18);
	}

	@Override
	public void onLoadMore() {
		// The offset is one page past the last one loaded. For example, page 0 gives start 18.
		getDatas(id, (page + 1) * 18, 18);
	}
}
