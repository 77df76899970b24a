/*
 * Shows one section's content as a pull-to-refresh list, fetched page by page over HTTP, with an
 * optional ad image added as a list header. onCreateView builds the adapter, requests the ad and
 * starts a refresh. The list's refresh and load-more callbacks then call getSectionContent, and
 * reply handles every page response. The fields page, sectionContents and totalCount are shared by
 * these callbacks: reply decides whether to replace or append from page, and uses totalCount to
 * switch load-more on or off. onLoad closes out each request by hiding the loading mask and
 * showing or hiding the empty view.
 */
package com.ng.activity.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.section.SectionContentAdapter.OnItemClickListener;
import com.ng.activity.web.BrowserActivity;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.PlayerManager;
import com.jalnefen.pms.core.pojo.AdsImg;
import com.jalnefen.pms.core.pojo.AdsInfo;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.SectionInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.image.QLAsyncImage.ImageCallback;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.gifview.GifView;
import org.ql.views.listview.QLXListView;
import org.ql.views.listview.QLXListView.IXListViewListener;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public class SectionFragment extends Fragment implements
		OnScrollListener, OnItemClickListener, QLHttpResult,
		IXListViewListener, OnClickListener {

	/**
	 * Pull-to-refresh list whose refresh and load-more gestures call back into onRefresh and
	 * onLoadMore.
	 */
	private QLXListView listView;
	/**
	 * Zero-based page index; the request offset is page times 18. It is decremented again when a
	 * page request fails.
	 */
	private int page = 0;
	private SectionInfo sectionInfo;
	private SectionContentAdapter contentAdapter;
	/**
	 * Every page loaded so far. Page 0 replaces it and later pages append to it. It stays null
	 * until the first successful reply.
	 */
	private List<SectionContent> sectionContents;
	/**
	 * Item count the server reports for the whole section, compared against sectionContents size
	 * to decide whether more pages exist.
	 */
	private int totalCount;
	/**
	 * Ad view from the most recent ad header, kept so onDestroyView can destroy it.
	 */
	private GifView adsImage;
	private View maskLoading;
	private View contentView;

	/**
	 * @param info
	 *            频道信息
	 */
	public static SectionFragment newInstance(SectionInfo info) {
		// The section is held in a field and also in the fragment arguments as JSON, so a
		// fragment recreated from saved state gets it back in onCreate.
		SectionFragment contentFragment = new SectionFragment();
		// The field covers the normal path, so onCreate only needs to parse the JSON when the
		// fragment was recreated without it.
		contentFragment.sectionInfo = info;
		Bundle args = new Bundle();
		args.putString("sectionInfo", Public.getGson().toJson(info));
		contentFragment.setArguments(args);
		return contentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the section from the JSON argument when the field is empty, which happens after
		// the system recreates the fragment through its no-argument constructor.
		if (sectionInfo == null && getArguments() != null) {
			String json = getArguments().getString("sectionInfo");
			if (json != null)
				sectionInfo = Public.getGson().fromJson(json, SectionInfo.class);
		}
	}

	@Override
	public void onDestroy() {
		// The adapter exists only if onCreateView ran with a section, so it can still be null
		// here.
		if (contentAdapter != null)
			contentAdapter.release();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Marks the adapter busy while the list is touch-scrolling or flinging. Going idle clears
		// the flag and redraws, so rows bound while busy are bound again.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views in this layout are used by onLoad and by the ad header, so it must be inflated
		// before any request is sent.
		contentView = inflater.inflate(R.layout.section_listview, null, false);
		maskLoading = contentView.findViewById(R.id.mask_loadding);
		// Consumes every touch on the loading mask, so the list underneath cannot be used until
		// onLoad hides the mask.
		maskLoading.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (QLXListView) contentView.findViewById(R.id.listView);
		// Without a section there is nothing to request, so the view is returned with no adapter
		// or listeners attached.
		if (sectionInfo == null) {
			return contentView;
		}
		contentAdapter = new SectionContentAdapter(getActivity(),
				sectionInfo.getShowMode());
		listView.setOnScrollListener(this);
		listView.setAdapter(contentAdapter);
		contentAdapter.setOnItemClickListener(this);
		// Load-more stays off until reply finds that the server has more items than are loaded.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		getAdsContent(false, false);
		// startRefresh is expected to trigger onRefresh, which sends the first page request.
		reLoad();
		return contentView;
	}

	public synchronized void notifyDataSetChanged() {
		if (listView != null) {
			contentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * page here is the item offset, not the page index. Filters whose value is "-1" are left out
	 * of the request.
	 */
	private void getSectionContent(int sectionId, int page, int pagesize) {
		QLHttpUtil hu = new SMCHttpGet(getActivity());
		hu.setUrl(Public.getUrl("/pms-service/section/content_list"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", page);
		entity.put("limit", pagesize);
		entity.put("portalId", 56);
		entity.put("id", sectionId);
		entity.put("sort", sectionInfo.getRankingMode());
		if (sectionInfo.getTags() != null && !sectionInfo.getTags().equals("-1")) {
			entity.put("tags", sectionInfo.getTags());
		}
		if (sectionInfo.getArea() != null
				&& !sectionInfo.getArea().equals("-1")) {
			entity.put("area", sectionInfo.getArea());
		}
		if (sectionInfo.getYear() != null
				&& !sectionInfo.getYear().equals("-1")) {
			entity.put("year", sectionInfo.getYear());
		}
		hu.setEntity(entity);
		hu.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {
		// Stays false on a null body or unparsable JSON. In that case the page index is rolled
		// back so the next load-more asks for the same page again.
		boolean loaded = false;
		if (reply.getReplyMsg() != null) {
			JSONObject jo = QLJsonUtil.doJSONObject(reply.getReplyMsg()
					.toString());
			if (jo != null) {
				String results = QLJsonUtil.doString(jo.get("results"), "[]");
				totalCount = QLJsonUtil.doInt(jo.get("totalCount"));
				List<SectionContent> temp = Public.getGson().fromJson(
						results, new TypeToken<List<SectionContent>>() {
						}.getType());
				// For example, after two pages at 18 each, the third page gives sectionContents 54
				// items. If totalCount is 60, load-more stays on; if it is 54, it is turned off.
				if (page == 0) {
					sectionContents = temp;
				} else {
					sectionContents.addAll(temp);
				}
				contentAdapter.setData(sectionContents, sectionInfo.getId());
				contentAdapter.notifyDataSetChanged();
				if (totalCount > sectionContents.size()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				loaded = true;
			}
		}
		// Rolls back the increment made in onLoadMore. Page 0 is never lowered below zero.
		if (!loaded && page > 0) {
			page--;
		}
		// Runs on success and on failure, so the refresh and load-more indicators and the loading
		// mask are always cleared.
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());
		maskLoading.setVisibility(View.GONE);
		// Shows the empty-data view when nothing has loaded yet or the loaded list is empty.
		if (sectionContents == null || sectionContents.size() < 1) {
			contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
			((ImageView)contentView.findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_myvideo);
			((TextView)contentView.findViewById(R.id.nodateText)).setText("暂无数据!");
		} else {
			contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
		}
	}

	public void reLoad() {
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		// Resets paging so reply replaces the list instead of appending to it.
		page = 0;
		getSectionContent(sectionInfo.getId(), 0, 18);
	}

	@Override
	public void onLoadMore() {
		// Advances before the request. For example, page 1 gives offset 18 and page 2 gives offset
		// 36.
		page++;
		getSectionContent(sectionInfo.getId(), page * 18,
				18);
	}

	@Override
	public void onItemClick(int position) {
		// The position indexes sectionContents, the same list that was handed to the adapter.
		SectionContent info = sectionContents.get(position);
		PlayerManager.play(this.getActivity(), info.getContentType(),
				info.getId(), info.getFeeFlag(), sectionInfo.getId());
	}

	@Override
	public void onClick(View v) {
		// The three mask buttons only write a log entry; other views are ignored.
		switch (v.getId()) {
		case R.id.btn_mask1:
			QLLog.e("ads 1");
			break;
		case R.id.btn_mask2:
			QLLog.e("ads 2");
			break;
		case R.id.btn_mask3:
			QLLog.e("ads 3");
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Destroys only the GifView from the last ad header that was built.
		if (adsImage != null) {
			adsImage.destroy();
		}
		super.onDestroyView();
	}

	/**
	 * 获取广告信息
	 */
	private void getAdsContent(final boolean serCache, final boolean cliCache) {
		// serCache is sent to the server as the "cache" value. Location and phone number are added
		// only when present.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 56);
		entity.put("sectionId", sectionInfo.getId());
		entity.put("cache", String.valueOf(serCache));
		String location = Public.getLocation(getActivity());
		if (!TextUtils.isEmpty(location)) {
			// Expects the location as two parts joined by "_", sent as area then district.
			String[] loc = location.split("_");
			entity.put("area", loc[0]);
			entity.put("district", loc[1]);
		}
		UserInfo info = AccountManager.getInstance().getUserInfo();
		if (info != null && !TextUtils.isEmpty(info.getMobilePhone()))
			entity.put("userId", info.getMobilePhone());
		QLHttpUtil hu = new SMCHttpGet(getActivity());
		hu.setName("获取" + sectionInfo.getSectionName() + "频道广告信息");
		hu.setUseCache(cliCache);
		hu.setUseCache(false);
		hu.setUrl(Public.getUrl("/pms-service/ads/section/content_list"));
		hu.setEntity(entity);
		hu.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil
							.doJSONObject(reply.getReplyMsgAsString());
					// A missing adsInfo object means this section has no ad, and no header is
					// added.
					if (jsonObj == null || jsonObj.get("adsInfo") == null)
						return;
					AdsInfo ads = Public.getGson().fromJson(
							jsonObj.get("adsInfo").toString(), AdsInfo.class);
					if (ads != null) {
						final AdsImg adsImg = ads.getAdsImg();
						if (adsImg != null
								&& !TextUtils.isEmpty(adsImg.getAdsImgUrl())) {
							new QLAsyncImage(getActivity()).load(
									adsImg.getAdsImgUrl(),
									new ImageCallback() {

										@Override
										public void imageLoaded(Bitmap bitmap,
												String imageUrl) {
											// The image loads asynchronously, so the fragment may
											// already be detached; without an activity there is
											// nothing to inflate into.
											if (getActivity() == null)
												return;
											final View view = getActivity()
													.getLayoutInflater()
													.inflate(
															R.layout.ads_image,
															null);
											adsImage = (GifView) view
													.findViewById(R.id.ads_image);
											ImageView close = (ImageView) view
													.findViewById(R.id.ads_close);
											boolean hasImage = false;
											if (bitmap != null) {
												DisplayMetrics dm = getActivity()
														.getResources()
														.getDisplayMetrics();
												RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) adsImage
														.getLayoutParams();
												// Scales the ad to full screen width while keeping
												// the bitmap's aspect ratio. For example, a
												// 1080-pixel-wide screen and a 640x160 bitmap (ratio
												// 4) give a height of 270.
												rl.height = (int) (dm.widthPixels / (bitmap
														.getWidth() * 1.0 / bitmap
														.getHeight()));
												adsImage.setLayoutParams(rl);
												adsImage.setImageBitmap(bitmap);
												hasImage = true;
											} else if (imageUrl != null) {
												hasImage = true;
											}
											// A URL with no bitmap still counts as an image. In
											// that case the view is shown without any size or
											// bitmap being set here.
											if (hasImage) {
												if (!TextUtils
														.isEmpty(adsImg
																.getAdsImgUrlTarget())) {
													adsImage.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															Intent intent = new Intent(
																	getActivity(),
																	BrowserActivity.class);
															intent.putExtra(
																	"url",
																	adsImg.getAdsImgUrlTarget());
															getActivity()
																	.startActivity(
																			intent);
														}
													});
												}
												adsImage.setVisibility(View.VISIBLE);
												// The close button appears only when the ad allows
												// closing, and it removes the whole header view from
												// the list.
												if (adsImg.isAdsImgClosed()) {
													close.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															listView.removeHeaderView(view);
														}
													});
													close.setVisibility(View.VISIBLE);
												}
											}
											// The header is added even when there is no image,
											// leaving only the hidden parts of the inflated layout
											// in the list.
											listView.addHeaderView(view);
										}
									});
						}
					}
				}
			}
		});
	}
}
