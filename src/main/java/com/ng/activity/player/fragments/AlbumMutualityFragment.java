/*
 * Shows a pull-to-refresh list of content related to the id taken from the TabInfo, fetched 18
 * items at a time from the search-related service. onRefresh and onLoadMore both go through
 * getDatas. getDatas moves the shared page counter before sending the request. The asynchronous
 * reply uses that counter to replace or extend videoInfos, steps it back when no reply message
 * arrives, and then hands the list to the adapter. Scroll state switches the adapter between
 * cache-only and full image loading.
 */
package com.ng.activity.player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.gifview.GifView;
import org.ql.views.listview.QLXListView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * 相关页面
 */
public final class AlbumMutualityFragment extends BaseFragment implements QLHttpResult,
		QLXListView.IXListViewListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	static int tmp;
	private View contentView;
	/**
	 * Replaced by a new list on a first-page reply and appended to on later pages, so the adapter
	 * must be given it again after each reply.
	 */
	private List<CommonContent> videoInfos;
	private QLXListView listView;
	private MyAdapter adapter;
	private QLAsyncImage asyncImage;
	private int totalCount;
	private View loaddingLayout;
	private int id;
	/**
	 * Index of the last page requested, counting from 0; each page holds 18 items.
	 */
	private int page = 0;
	private TextView tvMsg;

	/**
	 * The id goes both into the field and into the arguments bundle, so onCreate can restore it
	 * when the framework recreates the fragment without this factory.
	 */
	public static AlbumMutualityFragment newInstance(TabInfo info) {
		AlbumMutualityFragment fragment = new AlbumMutualityFragment();
		fragment.id = info.id;
		Bundle args = new Bundle();
		args.putInt("id", info.id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDestroy() {
		if (asyncImage != null) {
			asyncImage.release();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			id = getArguments().getInt("id", id);
		}
		asyncImage = new QLAsyncImage(getActivity());
		QLLog.e("ddd AlbumMutualityFragment onCreate ");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_album_mutuality_parade, null, false);
		listView = (QLXListView) contentView.findViewById(R.id.listView);
		// A fresh empty list each time the view is built; the first reply then replaces it.
		videoInfos = new ArrayList<CommonContent>();
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		adapter = new MyAdapter(getActivity(), videoInfos);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setOnScrollListener(this);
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The cases are the AbsListView scroll states idle, touch scroll and fling. While the list
		// moves, rows only use cached images; on idle the redraw lets visible rows fetch their
		// missing images.
		switch (scrollState) {
		case 0:
			adapter.setBusy(false);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			adapter.setBusy(true);
			break;
		case 2:
			adapter.setBusy(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * A start of 0 resets page to 0, and any other start advances it by one; reply relies on this
	 * to choose between replace and append.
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
		entity.put("objectId", "" + id);
		entity.put("objectType", "2");
		entity.put("contentType", "2");
		entity.put("sort", "1");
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
				// Page 0 replaces the list and later pages append. With 40 results in total, the
				// first reply loads 18 and leaves load-more on; the third reply brings the size to
				// 40 and turns it off.
				if (page == 0) {
					videoInfos = Public.getGson().fromJson(jsonStr, new TypeToken<List<CommonContent>>() {
					}.getType());
				} else {
					videoInfos.addAll(Public.getGson().fromJson(jsonStr, new TypeToken<List<CommonContent>>() {
					}.getType()));
				}
			}
		} else {
			// Steps back the page that getDatas advanced, so the next load-more asks for the same
			// start again.
			if (page > 0) {
				page--;
			}
		}
		if (totalCount > videoInfos.size()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		adapter.setData(videoInfos);
		adapter.notifyDataSetChanged();
		onLoad();
	}

	/**
	 * Ends whichever indicator, refresh or load-more, started the request, and labels the refresh
	 * time as just now.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private class MyAdapter extends BaseAdapter {
		private List<CommonContent> videoInfos;
		private final LayoutInflater layoutInflater;
		private boolean busy = false;

		public MyAdapter(Context context, List<CommonContent> videoInfos) {
			this.videoInfos = videoInfos;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Set from the scroll listener; getView reads it to choose cache-only image loading while
		 * the list moves.
		 */
		public void setBusy(boolean busy) {
			this.busy = busy;
		}

		public void setData(List<CommonContent> videoInfos) {
			this.videoInfos = videoInfos;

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
			View view = convertView;
			final ViewHolder holder;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.item_mutuality_parade, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) view.findViewById(R.id.tv_name);
				holder.tvScore = (TextView) view.findViewById(R.id.tv_score);
				holder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			CommonContent info = videoInfos.get(position);
			holder.tvName.setText(info.getName());
			// The grade is read as tenths, so 85 shows as 8.5分.
			holder.tvScore.setText(info.getGrade() / 10 + "." + info.getGrade() % 10 + "分");
			if (busy) {
				asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
			} else {
				asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
			}
			final String imgUrl = Public.addParamsToImageUrl(info.getHorizontalPic(), 120, 90);
			final ImageView icon = holder.ivIcon;
			// The tag holds the URL this row last asked for. The callback only sets the bitmap
			// while the tag still matches, so a recycled row does not show another row's image.
			holder.ivIcon.setTag(imgUrl);
			Bitmap bitmap = asyncImage.loadImage(imgUrl,
				new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							if (icon.getTag() != null && imageUrl.equals(icon.getTag().toString())) {
								icon.setImageBitmap(bitmap);
							}
						}
					}
				});
			// A non-null return is shown at once; otherwise the default icon stays until the
			// callback arrives.
			if (bitmap != null) {
				holder.ivIcon.setImageBitmap(bitmap);
			} else {
				holder.ivIcon.setImageResource(R.drawable.listview_icon_default);
			}
			if (totalCount == 0) {
				tvMsg.setVisibility(View.VISIBLE);
			}
			return view;
		}

		class ViewHolder {
			public TextView tvName;
			public TextView tvScore;
			public ImageView ivIcon;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 maps the list row to the data index, so row 1 opens videoInfos element 0.
		// The host is only called when it is a VideoPlayerActivity.
		if (getActivity() instanceof VideoPlayerActivity) {
			((VideoPlayerActivity) getActivity()).resetData(12, videoInfos.get(position - 1).getId() , videoInfos.get(position - 1).getFeeFlag());
		}
	}

	// 下拉刷新回调
	@Override
	public void onRefresh() {
		getDatas(id, 0, 18);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Asks for the page after the current one: with page 1 loaded, start is 36, and getDatas
		// then sets page to 2.
		getDatas(id, (page + 1) * 18, 18);
	}

	/**
	 * Stops the GIF ad view inside this layout before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		((GifView) contentView.findViewById(R.id.ads_image_view).findViewById(R.id.ads_image)).destroy();
		super.onDestroyView();
	}

	/**
	 * Loads this tab's ads into contentView through the host, which must be a VideoPlayerActivity
	 * because it is cast directly.
	 */
	@Override
    public void notifyDataSetChanged() {
		VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
		String url = "/pms-service/ads/common/search_related";
		activity.loadTabAds(activity.getHttpAdsInfo("获取剧集相关页广告", url, false, false), contentView);
    }
}
