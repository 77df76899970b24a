/*
 * Shows a game's detail page. The view is inflated, bound and wired once in onCreateView, and then
 * a static Handler set up in intiViews waits for a PARSE_GAMEDETAILINFO_DONE message whose
 * GameDetailInfo fills the text fields, the icon, the recommendation grid and the screenshot
 * pager. The screenshot pages and their navigation dots live in two parallel lists, pageViews and
 * imageViews, which are filled together so that index i in each refers to the same picture.
 * GuidePageChangeListener keeps the dots in step with the pager, and a single tap on the pager
 * opens the full picture screen at the current page.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.adapter.IntroRecomAdapter;
import com.pelvovex.android.embedded.gamecenter.entity.GameDetailInfo;
import com.pelvovex.android.embedded.gamecenter.entity.ScreenShotInfo;
import com.pelvovex.android.embedded.gamecenter.util.Constants;
import com.pelvovex.android.embedded.gamecenter.view.ChildViewPager;
import com.pelvovex.android.embedded.gamecenter.view.LoadView;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;

/**
 * Game detail page. It stays on the loading status until a PARSE_GAMEDETAILINFO_DONE message on
 * the static handler carries a GameDetailInfo, and then it fills the text, the icon, the
 * recommendations and the screenshot pager.
 */
public class IntroFragment extends BaseFragment implements ChildViewPager.OnSingleTouchListener {
	private View introview;
	private TextView intro_text;
	private CheckBox intro_moretext;
	private TextView intro_developer;
	private TextView intro_copyright;
	private TextView intro_phone;
	private TextView intro_updatedate;
	private TextView intro_versionname;
	private GridView intro_guess;
	private ImageView intro_appicon;
	private ChildViewPager intro_screentshot_viewpager;
	private ViewGroup intro_screentshot_navipoints;
	private ScrollView intro_scrollview;
	/**
	 * Static so that other code can post the parsed detail to it. It is replaced by a new Handler
	 * each time intiViews runs, so a sender reading this field reaches the handler of the most
	 * recently created view.
	 */
	public static Handler handler;
	/**
	 * Expanded state of the introduction text, shared by the checkbox listener and the text
	 * listener.
	 */
	boolean isChecked = false;
	private GameDetailInfo gameDetailInfo;
	/**
	 * Screenshot list from the delivered detail. The pager adapter reads picture URLs from it by
	 * page index, and onSingleTouch passes it on whole.
	 */
	private ArrayList<ScreenShotInfo> infos;
	/**
	 * One ImageView per screenshot; these are the pages the adapter attaches and removes.
	 */
	private ArrayList<ImageView> pageViews;
	private IntroScreenshotAdapter adapter;
	/**
	 * Scratch reference while pages are built; each loop pass assigns it a new ImageView.
	 */
	private ImageView imageView;
	/**
	 * Navigation dots, one per page, indexed the same way as pageViews.
	 */
	private ArrayList<ImageView> imageViews;
	/**
	 * Bitmap loader used for the icon, the first screenshot and every pager page; intiViews
	 * configures it.
	 */
	private JPBitmapCacheWork imageFetcher;
	private LoadView mLoadView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		introview = inflater.inflate(R.layout.intro_fragment, container, false);
		// Order matters: findViews must bind the fields before setListeners and intiViews use
		// them.
		findViews();
		setListeners();
		intiViews();
		return introview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("HandlerLeak")
	private void intiViews() {
		// LOAD_LOADING stays until a PARSE_GAMEDETAILINFO_DONE message arrives, which then
		// switches it to LOAD_LIST, or to LOAD_EMPTY if the activity is gone.
		mLoadView.showStatus(LoadView.LOAD_LOADING);
		pageViews = new ArrayList<ImageView>();
		imageViews = new ArrayList<ImageView>();
		adapter = new IntroScreenshotAdapter();
		intro_screentshot_viewpager.setAdapter(adapter);
		intro_screentshot_viewpager
				.setOnPageChangeListener(new GuidePageChangeListener());
		intro_screentshot_viewpager.setOnSingleTouchListener(this);
		// Shows empty_photo while a bitmap is still loading.
		JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		taBitmapCallBackHanlder.setLoadingImage(getActivity(),
				R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(
				GameCenterApplication.getApplication()
						.getApplicationContext());
		// Downloaded bitmaps are sized for a 128 by 128 dp target, converted to pixels for the
		// current screen density.
		JPDownloadBitmapHandler taskBitmapDownloadActionProcessor = new JPDownloadBitmapHandler(
				getActivity(), DensityUtils.dipTopx(getActivity(),
						128.0f), DensityUtils.dipTopx(getActivity(),
								128.0f));
		imageFetcher
				.setProcessDataHandler(taskBitmapDownloadActionProcessor);
		imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication()
				.getFileCache());
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.PARSE_GAMEDETAILINFO_DONE:
					// When the fragment is no longer attached, no view is filled and the empty
					// status is shown instead.
					if (getActivity() != null) {
						gameDetailInfo = (GameDetailInfo) msg.obj;
						// A null payload changes nothing, so the load view keeps LOAD_LOADING.
						if (gameDetailInfo != null) {
							IntroRecomAdapter introRecomAdapter = new IntroRecomAdapter(
									getActivity(),
									gameDetailInfo.getRecommendations());
							intro_guess.setAdapter(introRecomAdapter);
							imageFetcher.loadFormCache(gameDetailInfo
									.getIconUrl(), intro_appicon);
							intro_developer.setText(gameDetailInfo
									.getDeveopers());
							intro_copyright.setText(gameDetailInfo
									.getCopyright());
							intro_phone.setText(gameDetailInfo
									.getCustomersphone());
							intro_text.setText(gameDetailInfo
									.getIntroduction());
							intro_updatedate.setText(gameDetailInfo
									.getUpdateTime());
							intro_versionname.setText(gameDetailInfo
									.getVersion());

							// The payload must carry a non-null pics list, because size() is
							// called on it directly.
							infos = gameDetailInfo.getPics();
							int size = infos.size();
							// With no screenshots, both the pager and its dot row are hidden, and
							// the adapter reports a count of zero.
							if (size == 0) {
								intro_screentshot_viewpager
										.setVisibility(View.GONE);
								intro_screentshot_navipoints
										.setVisibility(View.GONE);
							} else {
								for (int i = 0; i < size; i++) {
									imageView = new ImageView(
											GameCenterApplication
													.getApplication()
													.getApplicationContext());
									imageView
											.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
												}
											});
									// Only the first page is loaded here. Every page, the first
									// included, is loaded again in instantiateItem when the pager
									// creates it.
									if (i == 0) {
										imageFetcher.loadFormCache(infos.get(0)
												.getPicurl(), imageView);
									}
									pageViews.add(imageView);
									// 每加载一张图就要添加一个导航小点
									imageViews.add(new ImageView(getActivity()));
									ImageView dotImage = imageViews.get(i);
									// Page 0 starts focused, matching the pager's initial item.
									if (i == 0) {
										dotImage.setBackgroundResource(R.drawable.dot_focused);
									} else {
										dotImage.setBackgroundResource(R.drawable.dot_normal);
									}
									// Each dot is 12 by 12 dp.
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											DensityUtils.dipTopx(
													getActivity(), 12.0f),
											DensityUtils.dipTopx(
													getActivity(), 12.0f));
									lp.setMargins(
											DensityUtils.dipTopx(
													getActivity(), 4.0f),
											0, 4, 0);
									dotImage.setLayoutParams(lp);
									intro_screentshot_navipoints
											.addView(dotImage);
								}
							}
							// Scrolls back to the top so that the new content is shown from its
							// start.
							intro_scrollview.smoothScrollTo(0, 0);
							// Tells the pager that its count has changed, taken from the pageViews
							// that were just filled.
							adapter.notifyDataSetChanged();
							mLoadView.showStatus(LoadView.LOAD_LIST);
						} 
					} else {
						mLoadView.showStatus(LoadView.LOAD_EMPTY);
					}
					break;

				}
			}
		};
	}

	private void setListeners() {
		intro_moretext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches between a 4-line preview and up to 100 lines, then sets the checkbox to
				// the new state.
				if (!isChecked) {
					intro_text.setMaxLines(100);
					isChecked = true;
				} else {
					intro_text.setMaxLines(4);
					isChecked = false;
				}
				intro_moretext.setChecked(isChecked);
			}
		});
		// Same toggle as the checkbox, so tapping the text also expands or collapses it and keeps
		// the checkbox in sync.
		intro_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isChecked) {
					intro_text.setMaxLines(100);
					isChecked = true;
				} else {
					intro_text.setMaxLines(4);
					isChecked = false;
				}
				intro_moretext.setChecked(isChecked);
			}
			
		});
		// Opens the chosen recommendation in a new detail screen with its game id as the gameid
		// extra. position indexes the same list that was given to IntroRecomAdapter.
		intro_guess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GameDetailFragmentActivity.class);
				intent.putExtra("gameid", gameDetailInfo.getRecommendations()
						.get(position).getGameid());
				getActivity().startActivity(intent);
			}
		});
	}

	private void findViews() {
		intro_updatedate = (TextView) introview
				.findViewById(R.id.intro_updatedate);
		intro_versionname = (TextView) introview
				.findViewById(R.id.intro_versionname);
		intro_developer = (TextView) introview.findViewById(R.id.intro_developers);
		intro_copyright = (TextView) introview.findViewById(R.id.intro_copyright);
		intro_phone = (TextView) introview.findViewById(R.id.intro_phone);
		intro_moretext = (CheckBox) introview.findViewById(R.id.intro_moretext);
		intro_text = (TextView) introview.findViewById(R.id.intro_text);
		intro_guess = (GridView) introview.findViewById(R.id.intro_guess);
		intro_screentshot_viewpager = (ChildViewPager) introview
				.findViewById(R.id.intro_screentshot_viewpager);
		intro_screentshot_navipoints = (ViewGroup) introview
				.findViewById(R.id.intro_screentshot_viewGroup);
		intro_scrollview = (ScrollView) introview
				.findViewById(R.id.intro_scrollview);
		mLoadView = (LoadView) introview.findViewById(R.id.intro_loadview);
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks only the dot whose index equals the selected page as focused. For example,
		 * selecting page 2 of 4 focuses dot 2 and sets dots 0, 1 and 3 to normal.
		 */
		@Override
		public void onPageSelected(int position) {
			int size = imageViews.size();
			for (int i = 0; i < size; i++) {
				if (position == i) {
					imageViews.get(i).setBackgroundResource(
							R.drawable.dot_focused);
				} else {
					imageViews.get(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
			}
		}
	}

	/**
	 * Pages are the prebuilt ImageViews in pageViews, so creating a page attaches an existing view
	 * rather than inflating a new one.
	 */
	class IntroScreenshotAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Loads the screenshot for this position into its prebuilt view before attaching it.
			// Returning the view itself lets isViewFromObject match pages by identity.
			imageFetcher.loadFormCache(infos.get(position).getPicurl(),
					pageViews.get(position));
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onSingleTouch() {
		// Passes the current page index and the whole screenshot list so that the picture screen
		// can open on the same image.
		int position = intro_screentshot_viewpager.getCurrentItem();
		Intent intent = new Intent();
		intent.setClass(getActivity(), GamePictureActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("infos", infos);
		getActivity().startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
