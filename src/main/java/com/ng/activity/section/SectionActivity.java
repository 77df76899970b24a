/*
 * Screen that shows one content section, either as a tabbed pager of subsections or, in channel
 * mode, as a grid of subsections that start playback. onCreate reads the intent extras, builds the
 * views and posts a handler message. The handler polls every 500 ms until Public.linkComplete and
 * then starts loading. Channel mode fetches the parent detail and the subsection list into the
 * grid. Otherwise it requests data and builds the sort and filter popups. currentSectionInfo is
 * the shared state: page changes set it, sort and filter picks write into it, and then the current
 * page's SectionFragment is reloaded. Each network reply arrives in a QLHttpResult callback, and
 * most of them hide the loading mask.
 */
package com.ng.activity.section;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.section.FilterPopupWindow.OnFilerListener;
import com.ng.activity.section.pojo.QueryInfo;
import com.ng.activity.section.pojo.SecondQuery;
import com.ng.data.Public;
import com.ng.data.adapter.home.ChannelAdapter;
import com.ng.data.manager.PlayerManager;
import com.ng.util.AppDialog;
import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ql.activity.customtitle.FragmentActActivity;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.pagerindicator.TabPageIndicator;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * 栏目 ，子栏目，排序，筛选
 * 
 */
public class SectionActivity extends FragmentActActivity implements
		OnClickListener {

	/**
	 * Built by initSortPopupWindow once the link is complete, and only outside channel mode.
	 */
	private PopupWindow sortPopupWindow;
	private ViewPager viewPager;
	private SortAdapter sortAdapter;
	private TabPageIndicator indicator;
	private SectionFragmentPagerAdapter pagerAdapter;
	/**
	 * The section whose sort and filter values the title buttons show and change. On page change
	 * it is the same object as the list entry, so writes land in that entry.
	 */
	private SectionInfo currentSectionInfo;

	private TextView tvTitle;
	private Button btnBack;
	private Button btnSort;
	private Button btnType;
	private FilterPopupWindow filterPopupWindow;
	private View maskLoading;
	private GridView gridView;
	private ChannelAdapter channelAdapter;
	/**
	 * Replaced whole by each reply. Indexes match pager pages, or grid positions in channel mode.
	 */
	private List<SectionInfo> sectionInfos;

	private QLAsyncImage asyncImage;
	private int parentId;
	private int childId;
	/**
	 * In getData, true loads the subsection list as tabs and false loads a single section as one
	 * page.
	 */
	private boolean parent;
	public static final String EXTRA_PARENT_SECTION_ID = "parentSectionID";
	public static final String EXTRA_CHILD_SECTION_ID = "childID";
	public static final String EXTRA_PARENT = "parent";

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Retries every 500 ms with no upper limit until the link is complete.
			if (Public.linkComplete) {
				if (channel) {
					getSectionParentDetail(parentId);
					QLHttpUtil httpUtil = new SMCHttpGet(SectionActivity.this);
					httpUtil.setUrl(Public
							.getUrl("/pms-service/section/subsection_list"));
					HashMap<String, Object> entity = new HashMap<>();
					// Asks for up to 10000 subsections from offset 0, so one request returns the
					// full list.
					entity.put("start", 0);
					entity.put("limit", 10000);
					entity.put("portalId", 56);
					entity.put("id", parentId);
					httpUtil.setEntity(entity);
					httpUtil.startConnection(new QLHttpResult() {

						@Override
						public void reply(QLHttpReply reply) {
							if (!TextUtils.isEmpty(reply.getReplyMsgAsString()) ) {
								sectionInfos = Public
										.getGson()
										.fromJson(
												reply.getReplyMsgAsString(),
												new TypeToken<List<SectionInfo>>() {
												}.getType());
							}
							// An empty reply leaves the old list, which is null on the first load.
							// It is then replaced by an empty list so the adapter always gets a
							// list.
							if (sectionInfos == null) {
								sectionInfos = new ArrayList<SectionInfo>();
							}
							channelAdapter.setData(sectionInfos);
							channelAdapter.notifyDataSetChanged();
							maskLoading.setVisibility(View.GONE);

						}
					});
				} else {

					// getData only starts the requests. Their replies call updateSortBtn and
					// filterPopupWindow.setData, which use the sort adapter and the filter popup
					// built by the next two calls.
					getData();
					initSortPopupWindow();
					initFilterPopupWindow();

				}
			} else {
				handler.sendEmptyMessageDelayed(0, 500);
			}

		};
	};
	private boolean channel;

	/**
	 * The body is empty and super is not called, so nothing, including fragment manager state, is
	 * written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setScreen(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.activity_section);
		maskLoading = findViewById(R.id.mask_loadding);
		maskLoading.setOnTouchListener(new OnTouchListener() {

			// Consumes every touch, so views under the visible mask cannot be tapped while
			// loading.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		pagerAdapter = new SectionFragmentPagerAdapter(
				getSupportFragmentManager(), this);

		// Missing extras default to id 0 and false.
		parentId = getIntent().getIntExtra(EXTRA_PARENT_SECTION_ID, 0);
		childId = getIntent().getIntExtra(EXTRA_CHILD_SECTION_ID, 0);
		parent = getIntent().getBooleanExtra(EXTRA_PARENT, false);
		channel = getIntent().getBooleanExtra("channel", false);

		asyncImage = new QLAsyncImage(this);

		initView();

		maskLoading.setVisibility(View.VISIBLE);

		Public.getSectionFeeFlag(this, childId, "获取子栏目收费标识");

		// The first poll runs 500 ms after creation. Until then the mask stays visible.
		handler.sendEmptyMessageDelayed(0, 500);

	}

	@Override
	protected void onDestroy() {
		if (asyncImage != null) {
			asyncImage.release();
		}

		super.onDestroy();

	};

	private void getData() {
		// The parent path loads the tabs and also the parent detail for the title and filters. The
		// child path hides the tab indicator row and shows the single section as one page.
		if (parent) {
			getSectionSubsectionList(parentId);
			getSectionParentDetail(parentId);
		} else {
			findViewById(R.id.rl_ind).setVisibility(View.GONE);
			getSectionDetail(childId);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same AppDialog.
		return new AppDialog(this);
	};

	private void initSortPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.popupwindow, null);
		sortAdapter = new SortAdapter(this);
		GridView list = (GridView) v.findViewById(R.id.lv);
		list.setFocusableInTouchMode(true);
		list.setFocusable(true);
		list.setAdapter(sortAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Column 1 of the clicked sorts row is the rank. Ranks 1 to 3 map to adapter
				// positions 0 to 2. For example, rank 2 selects position 1 and updateSortBtn
				// labels the button "最热".
				int rank = Integer.parseInt(SortAdapter.sorts[(int) id][1]);
				sortAdapter.setSelectPosition(rank - 1);
				currentSectionInfo.setRankingMode(rank);
				updateSortBtn(currentSectionInfo);
				sortPopupWindow.dismiss();
				// The current page is reloaded with the new ranking mode already written into
				// currentSectionInfo.
				reLoadFragmentData();
			}
		});

		sortPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		sortPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.filterpopupwindow_bg));
		sortPopupWindow.setFocusable(true);
		sortPopupWindow.setOutsideTouchable(false);
		sortPopupWindow.update();
	}

	private void initFilterPopupWindow() {
		filterPopupWindow = new FilterPopupWindow(this,
				new OnFilerListener() {

					@Override
					public void onCallBack(QueryInfo info) {
						QLLog.e(info.getFilterName() + "    " + info.getValue());
						// Only tags, area and year are written. A "copy" pick changes no field but
						// still reloads the current page.
						if (info.getFilterName().equals("tags")) {
							currentSectionInfo.setTags(info.getValue());
						} else if (info.getFilterName().equals("area")) {
							currentSectionInfo.setArea(info.getValue());
						} else if (info.getFilterName().equals("year")) {
							currentSectionInfo.setYear(info.getValue());
						}
						SectionFragment sectionFragment = pagerAdapter
								.getFragment(viewPager.getCurrentItem());
						if (sectionFragment != null) {
							sectionFragment.reLoad();
						}

					}
				});
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSort = (Button) findViewById(R.id.btn_sort);
		btnType = (Button) findViewById(R.id.btn_type);
		btnBack.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		btnType.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Assumes pager pages follow sectionInfos order. The filter rows are rebuilt from
				// the selected section's SecondQuery JSON.
				SectionInfo info = sectionInfos.get(arg0);
				currentSectionInfo = info;
				filterPopupWindow.setData(info.getSecondQuery());
				updateSortBtn(info);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		gridView = (GridView) findViewById(R.id.gridView);
		// Channel mode hides the tab indicator's container and the pager and uses the grid.
		// Otherwise the grid is hidden.
		if (channel) {
			((View) indicator.getParent()).setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			channelAdapter = new ChannelAdapter(this, asyncImage);
			gridView.setAdapter(channelAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter id is used as the index into sectionInfos. A section type of 1
					// is passed as true.
					PlayerManager.playSection(SectionActivity.this,
							sectionInfos.get((int) id).getId(),
							1 == sectionInfos.get((int) id).getSectionType());

				}
			});
		} else {
			gridView.setVisibility(View.GONE);
		}
	}

	private void updateSortBtn(SectionInfo info) {
		// A sortMode of 0 means the section offers no sorting, so the button is hidden.
		if (info.getSortMode() == 0) {
			btnSort.setVisibility(View.GONE);
		} else {
			btnSort.setVisibility(View.VISIBLE);
		}
		// The SecondQuery is parsed only to test it. A null result means there is nothing to
		// filter, so the filter button is hidden.
		if (Public
				.getGson()
				.fromJson(info.getSecondQuery(), SecondQuery.class) == null) {
			btnType.setVisibility(View.GONE);
		} else {
			btnType.setVisibility(View.VISIBLE);
		}

		// Modes other than 1, 2 and 3 leave the previous label unchanged.
		switch (info.getRankingMode()) {
		case 1:
			btnSort.setText("最新");
			break;
		case 2:
			btnSort.setText("最热");
			break;
		case 3:
			btnSort.setText("好评");
			break;
		}
		// The adapter position is the rankingMode minus 1. For example, mode 3 selects position 2.
		sortAdapter.setSelectPosition(info.getRankingMode() - 1);
		sortAdapter.notifyDataSetChanged();
	}

	private void reLoadFragmentData() {
		SectionFragment sectionFragment = pagerAdapter.getFragment(viewPager
				.getCurrentItem());
		if (sectionFragment != null) {
			sectionFragment.reLoad();
		}

	}

	/**
	 * Fetches one section and wraps it in a one-element list, so the pager shows it as a single
	 * page.
	 */
	private void getSectionDetail(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public
				.getUrl("/pms-service/section/section_detail"));
		HashMap<String, Object> entity = new HashMap<>();
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// If the reply has no content, the pager stays empty, but the mask is still hidden
				// below.
				if (reply.getReplyMsg() != null) {
					sectionInfos = new ArrayList<SectionInfo>();
					SectionInfo info = Public
							.getGson()
							.fromJson(
									reply.getReplyMsgAsString(),
									SectionInfo.class);
					sectionInfos.add(info);
					pagerAdapter.setData(sectionInfos);
					pagerAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
					currentSectionInfo = info;
					if (!parent) {
						filterPopupWindow.setData(info.getSecondQuery());
					}
					updateSortBtn(info);
					tvTitle.setText(info.getSectionName());

				}
				maskLoading.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Supplies the screen title. Outside channel mode it also sets the filter rows, and it becomes
	 * the current section only when no subsection reply has set one first.
	 */
	private void getSectionParentDetail(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public
				.getUrl("/pms-service/section/section_detail"));
		HashMap<String, Object> entity = new HashMap<>();
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					SectionInfo info = Public
							.getGson()
							.fromJson(
									reply.getReplyMsgAsString(),
									SectionInfo.class);
					// Channel mode has no sort or filter popups, so only the title is set.
					if (!channel) {
						if (currentSectionInfo == null) {
							currentSectionInfo = info;
							updateSortBtn(info);
						}
						filterPopupWindow.setData(info.getSecondQuery());
					}
					tvTitle.setText(info.getSectionName());

				}
			}
		});
	}

	/**
	 * The same subsection request as channel mode, without a portalId.
	 */
	private void getSectionSubsectionList(int parentId) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public
				.getUrl("/pms-service/section/subsection_list"));
		HashMap<String, Object> entity = new HashMap<>();
		entity.put("start", 0);
		entity.put("limit", 10000);
		entity.put("id", parentId);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					sectionInfos = Public
							.getGson()
							.fromJson(
									reply.getReplyMsg().toString(),
									new TypeToken<List<SectionInfo>>() {
									}.getType());
					// A null or empty list leaves the pager and the current section unchanged.
					// Otherwise the first subsection becomes current and selects the first page.
					if (sectionInfos != null && sectionInfos.size() > 0) {
						pagerAdapter.setData(sectionInfos);
						SectionInfo infos = sectionInfos.get(0);
						currentSectionInfo = infos;
						updateSortBtn(infos);
						viewPager.setCurrentItem(0, true);
						indicator.notifyDataSetChanged();
					}
				}
				// The mask is hidden whether or not the reply held any subsections.
				maskLoading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// When this screen is hosted inside a parent activity, back closes that host instead
			// of only this screen.
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
			break;
		case R.id.btn_sort:
			sortPopupWindow.showAsDropDown(findViewById(R.id.rl_title), 0, 0);
			break;
		case R.id.btn_type:
			filterPopupWindow.showAsDropDown(findViewById(R.id.rl_title), 0, 0);
			break;
		}
	};

}
