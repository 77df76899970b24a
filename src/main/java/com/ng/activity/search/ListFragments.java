/*
 * Builds one search result page for a single content type: a pull-to-refresh list filled from a
 * paged HTTP query on the current keyword. refresh asks for a page from offset 0 or from the
 * current row count, parses the JSON reply with Gson into the list type chosen by getGsonType, and
 * appends to the data list the adapter shows. It then updates the load-more state and reports back
 * to the SearchActivity. Scroll state sets the adapter's busy flag so images load from cache only
 * while scrolling. setKeyword must come before refresh for the query to use that keyword.
 */
package com.ng.activity.search;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.activity.search.pojo.ContentType;
import com.ng.activity.search.pojo.PojoAlbumInfo;
import com.ng.activity.search.pojo.PojoArticleInfo;
import com.ng.activity.search.pojo.PojoBroadcastChannel;
import com.ng.activity.search.pojo.PojoGalleryInfo;
import com.ng.activity.search.pojo.PojoOriginalVideo;
import com.ng.activity.search.pojo.PojoSectionContent;
import com.ng.activity.search.pojo.PojoTopicInfo;
import com.ng.activity.search.pojo.PojoVideoInfo;
import com.ng.data.Public;
import com.ng.data.manager.PlayerManager;
import com.ng.util.Listener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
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
import org.ql.views.listview.QLXListView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public class ListFragments implements AbsListView.OnScrollListener, QLXListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Sent as the request "id" and also passed to PlayerManager.play on item click.
	 */
	private final int						searchId			= 320;
	private final QLAsyncImage			asynImg;
	private final List<PojoSectionContent>	data				= new ArrayList<PojoSectionContent>();
	private final ContentType				contentType;
	private QLXListView					listview;
	private String						keyword				= "";
	/**
	 * Offset of the next page; after each reply it equals the number of rows held.
	 */
	private int							start				= 0;
	private final SearchActivity			context;
	private final SearchAdapter			mSearchAdapter;
	/**
	 * Becomes true once any reply brings rows and is never reset here; it decides between removing
	 * the tab and showing the empty hint.
	 */
	private boolean						hasData				= false;
	/**
	 * Only ever set to true, after a reply has been fully handled.
	 */
	private boolean						loadComplete		= false;
	/**
	 * 页面主view
	 */
	private View							contentView;

	public synchronized boolean isLoadComplete() {
		return loadComplete;
	}

	public void release() {
		if (asynImg != null) asynImg.release();
	}

	public ListFragments(SearchActivity activity, ContentType contentType) {
		mSearchAdapter = new SearchAdapter() {

			@SuppressWarnings("unchecked")
			@Override
			public View getViewOne(int position, View v, ViewGroup parent) {
				PojoSectionContent item = getItem(position);
				TextView name = null;
				TextView description = null;
				TextView date = null;
				ImageView type = null;
				ImageView icon = null;
				HashMap<String, View> map = null;
				// Reuses a recycled row whose tag holds its child views by key; a new row is
				// inflated when there is no recycled view or it has no such tag.
				if (v == null || (map = (HashMap<String, View>) v.getTag()) == null) {
					v = View.inflate(context, R.layout.search_list_item, null);
					map = new HashMap<String, View>();
					name = (TextView) v.findViewById(R.id.name);
					map.put("name", name);
					description = (TextView) v.findViewById(R.id.description);
					map.put("description", description);
					date = (TextView) v.findViewById(R.id.date);
					map.put("date", date);
					type = (ImageView) v.findViewById(R.id.type);
					map.put("type", type);
					icon = (ImageView) v.findViewById(org.ql.weibo.R.id.icon);
					map.put("icon", icon);
					v.setTag(map);
				} else {
					name = (TextView) map.get("name");
					description = (TextView) map.get("description");
					date = (TextView) map.get("date");
					type = (ImageView) map.get("type");
					icon = (ImageView) map.get("icon");
				}
				name.setText(item.getName());
				description.setText(item.getDescription());
				date.setText(new SimpleDateFormat("yyyy-MM-dd").format(item.getCreateTime()));
				type.setImageResource(Public.getContentIconFormContentType(item.getContentType()));
				final ImageView img = icon;
				if (TextUtils.isEmpty(item.getHorizontalPic())) {
					icon.setVisibility(View.GONE);
				} else {
					icon.setVisibility(View.VISIBLE);
					// Shows the placeholder first so a recycled row never keeps the previous
					// item's picture while the new one loads.
					icon.setImageResource(R.drawable.nodata_list_cf);
					// The busy flag is set by onScrollStateChanged; when scrolling stops,
					// notifyDataSetChanged rebinds the visible rows with LOAD_ALL so skipped
					// images load then.
					if (busy) asynImg.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
					else asynImg.setLoadType(QLAsyncImage.LOAD_ALL);
					String imageUrl = Public.addParamsToImageUrl(item.getHorizontalPic(), 140, 104);
					// The tag records which URL this row now expects; the callback compares
					// against it so a late bitmap for an item the row no longer shows is dropped.
					img.setTag(imageUrl);
					asynImg.loadImage(imageUrl, new QLAsyncImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							if (imageBitmap != null && img.getTag() != null && img.getTag().equals(imageUrl)) {
								img.setImageBitmap(imageBitmap);
							}
						}
					});
				}
				return v;
			}

			@Override
			public View getViewTwo(int position, View v, ViewGroup parent) {
				// All three show modes render the same row layout.
				return getViewOne(position, v, parent);
			}

			@Override
			public View getViewThree(int position, View v, ViewGroup parent) {
				return getViewOne(position, v, parent);
			}
		};
		this.context = activity;
		this.contentType = contentType;
		asynImg = new QLAsyncImage(activity);
		// Must run after context is assigned, because inflating the page uses it.
		onCreateView();
	}

	private void onCreateView() {
		contentView = View.inflate(context, R.layout.search_fragment_listview, null);
		listview = (QLXListView) contentView.findViewById(R.id.listview);
		// The adapter shares this data list, so clearing or appending to it and then calling
		// notifyDataSetChanged is enough to update the list.
		mSearchAdapter.setList(data);
		listview.setOnScrollListener(this);
		listview.setAdapter(mSearchAdapter);
		// Load-more stays off until a reply shows that more rows exist than are loaded.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * 获取页面view
	 */
	public View getContentView() {
		return contentView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mSearchAdapter.setBusy(false);
			mSearchAdapter.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mSearchAdapter.setBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mSearchAdapter.setBusy(true);
			break;
		default:
			break;
		}
	}

	public void clean() {
		data.clear();
		mSearchAdapter.notifyDataSetChanged();
	}

	public synchronized void refresh(final boolean clean) {
		final int limit = 18;
		// A clean refresh restarts at offset 0, otherwise it continues at start; 18 rows per page,
		// portal 56, and sort -1 plus the null tags, area and year are left out of the request.
		this.contentListAsString(searchId, clean ? 0 : start, limit, 56, contentType.getType(), keyword, null, null, null, -1, new Listener<Boolean, String>() {

			@Override
			public void onCallBack(Boolean isSuccess, String reply) {
				String replyMsg = reply;
				// An empty or unparseable reply ends up as totalCount 0, showMode 1 and an empty
				// list, which then counts as no results.
				if (TextUtils.isEmpty(replyMsg)) replyMsg = "";
				JSONObject json = QLJsonUtil.doJSONObject(replyMsg);
				int totalCount = 0, showMode = 1;
				List<? extends PojoSectionContent> list = null;
				if (json != null) {
					totalCount = QLJsonUtil.doInt(json.get("totalCount"), 0);
					showMode = QLJsonUtil.doInt(json.get("showMode"), 1);
					String results = QLJsonUtil.doString(json.get("results"), "[]");
					Gson gson = Public.getGson();
					list = gson.fromJson(results, getGsonType(contentType.getType()));
				}
				if (list == null) list = new ArrayList<PojoSectionContent>();
				if (clean) {
					data.clear();
					listview.stopRefresh();
				} else {
					listview.stopLoadMore();
				}
				data.addAll(list);
				// Example with totalCount 40: after the first page start is 18 and load-more is
				// enabled, after the second 36, after the third 40 and load-more turns off.
				start = data.size();
				listview.setPullLoadEnable(start != 0 && start < totalCount);
				if (start < 1) {
					// never had results: drop the tab; otherwise show the empty hint
					if (!hasData) {
						context.removeTab(contentType);
					} else {
						contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
						final TextView tvMsg = (TextView) contentView.findViewById(R.id.nodateText);
						tvMsg.setText("无相关" + contentType.getName());
					}
				} else {
					hasData = true;
					contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
				}
				mSearchAdapter.setShowMode(showMode);
				mSearchAdapter.notifyDataSetChanged();
				// Set before checkComplete so the activity sees this page as finished when it
				// checks.
				loadComplete = true;
				context.checkComplete();
			}
		});
	}

	/**
	 * Codes "1" to "7" except "4"-less cases map to their own POJO types ("4" maps to broadcast
	 * channels); any other code, null included, falls back to the base PojoSectionContent list.
	 */
	public Type getGsonType(String contentType) {
		Type result = null;
		if ("1".equals(contentType)) {
			result = new TypeToken<List<PojoVideoInfo>>() {
			}.getType();
		} else if ("2".equals(contentType)) {
			result = new TypeToken<List<PojoAlbumInfo>>() {
			}.getType();
		} else if ("3".equals(contentType)) {
			result = new TypeToken<List<PojoTopicInfo>>() {
			}.getType();
		} else if ("4".equals(contentType)) {
			result = new TypeToken<List<PojoBroadcastChannel>>() {
			}.getType();
		} else if ("5".equals(contentType)) {
			result = new TypeToken<List<PojoArticleInfo>>() {
			}.getType();
		} else if ("6".equals(contentType)) {
			result = new TypeToken<List<PojoGalleryInfo>>() {
			}.getType();
		} else if ("7".equals(contentType)) {
			result = new TypeToken<List<PojoOriginalVideo>>() {
			}.getType();
		} else {
			result = new TypeToken<List<PojoSectionContent>>() {
			}.getType();
		}
		return result;
	}

	@Override
	public void onRefresh() {
		refresh(true);
	}

	@Override
	public void onLoadMore() {
		refresh(false);
	}

	/**
	 * Negative portalId or sort and empty string parameters are omitted from the request; caching
	 * is turned off both in the request parameters and on the HTTP object.
	 */
	private void contentListAsString(int searchId, int start, int limit, int portalId, String contentType, String keywords, String tags, String area, String year, int sort, final Listener<Boolean, String> listener) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", searchId);
		entity.put("start", start);
		entity.put("limit", limit);
		if (portalId >= 0) entity.put("portalId", portalId);
		if (!TextUtils.isEmpty(contentType)) entity.put("contentType", contentType);
		if (!TextUtils.isEmpty(keywords)) entity.put("keywords", keywords);
		if (!TextUtils.isEmpty(tags)) entity.put("tags", tags);
		if (!TextUtils.isEmpty(area)) entity.put("area", area);
		if (!TextUtils.isEmpty(year)) entity.put("year", year);
		if (sort >= 0) entity.put("sort", sort);
		entity.put("cache", false);
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("搜索：contentType=" + contentType);
		http.setUseCache(false);
		http.setUrl(Public.getUrl("/pms-service/section/content_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// A cancelled or null listener gets no call; an empty reply is delivered as false
				// with an empty string.
				if (listener != null && !listener.isCancel()) {
					String replyMsg = reply.getReplyMsgAsString();
					listener.onCallBack(!TextUtils.isEmpty(replyMsg), TextUtils.isEmpty(replyMsg) ? "" : replyMsg);
				}
			}
		});
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		QLLog.v("ListFragment", "position=" + position + " ,id=" + id);
		// Only rows with a non-negative id are treated as search results and cast to
		// PojoSectionContent.
		if (id >= 0) {
			PojoSectionContent sc = (PojoSectionContent) av.getItemAtPosition(position);
			// A content type of zero or below is passed on as 0.
			int contentType = sc.getContentType() > 0 ? sc.getContentType() : 0;
			int contentId = sc.getId();
			int feeFlag = sc.getFeeFlag();
			PlayerManager.play(context, contentType, contentId, feeFlag, searchId);
		}
	}
}
