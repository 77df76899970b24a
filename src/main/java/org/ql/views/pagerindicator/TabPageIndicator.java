/*
 * Horizontally scrolling row of tabs, one per ViewPager page. setViewPager makes this view the
 * pager's page change listener and builds tabs through notifyDataSetChanged. Page changes and tab
 * clicks both go through setCurrentItem, which updates the pager, marks the selected tab and posts
 * a scroll that centers it. A listener set through setOnPageChangeListener receives forwarded
 * callbacks, since this view takes the pager's listener slot.
 */
package org.ql.views.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ql.bundle.R;

/**
 * 标签页指示器：按适配器的标题生成标签，跟随ViewPager翻页，点击标签切换页面
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private static final CharSequence EMPTY_TITLE = "";

	/**
	 * 自定义标签视图，返回null时使用默认标签
	 */
	public interface OnTabViewListener {
		View getTabView(int position, CharSequence title, int iconResId);
	}

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private OnTabViewListener tabViewListener;
	private int selectedTabIndex;
	private Runnable tabSelector;

	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tabs are added in page order, so a tab's child index is its page index.
			int index = tabLayout.indexOfChild(view);
			if (index >= 0) {
				setCurrentItem(index);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 标签少时铺满宽度，多时可横向滚动
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		// Wrap width lets the tab row grow wider than this view and scroll.
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void animateToTab(final int position) {
		final View tabView = tabLayout.getChildAt(position);
		if (tabView == null) {
			return;
		}
		if (tabSelector != null) {
			removeCallbacks(tabSelector);
		}
		// Posted so tab positions are read after layout; only the latest pending scroll is kept.
		tabSelector = new Runnable() {
			public void run() {
				// Centers the tab: left 400, width 100 and view width 300 give 400 - 100 = 300.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				tabSelector = null;
			}
		};
		post(tabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (tabSelector != null) {
			removeCallbacks(tabSelector);
		}
	}

	private void addTab(int index, CharSequence text, int iconResId) {
		View tabView = null;
		if (tabViewListener != null) {
			tabView = tabViewListener.getTabView(index, text, iconResId);
		}
		if (tabView == null) {
			TextView textView = new TextView(getContext());
			textView.setTextAppearance(getContext(), R.style.TextAppearance_TabPageIndicator);
			textView.setBackgroundResource(R.drawable.vpi__tab_indicator);
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
			int v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			textView.setPadding(h, v, h, v);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setText(text);
			if (iconResId != 0) {
				textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
			}
			tabView = textView;
		}
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		// Weight 1 shares spare width equally when all tabs fit.
		tabLayout.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab also sets the pager to the same page before forwarding.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does not rebuild tabs.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * 绑定ViewPager，标签视图由监听器提供
	 */
	public void setViewPager(ViewPager view, OnTabViewListener tabViewListener) {
		// Stored before binding so the tabs are built with it.
		this.tabViewListener = tabViewListener;
		setViewPager(view);
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// Null titles become empty; pages have no icon unless the adapter is an
			// IconPagerAdapter.
			addTab(i, title == null ? EMPTY_TITLE : title, iconAdapter != null ? iconAdapter.getIconResId(i) : 0);
		}
		// Clamps a stale index: selected 5 with 3 pages becomes 2, and 0 pages gives 0.
		if (selectedTabIndex > count - 1) {
			selectedTabIndex = Math.max(0, count - 1);
		}
		setCurrentItem(selectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		// Tab clicks and rebuilds all need a bound pager.
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		selectedTabIndex = item;
		viewPager.setCurrentItem(item);
		final int tabCount = tabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}
}
