/*
 * ListView with a pull-down refresh header and a pull-up or tap load-more footer. onTouchEvent
 * tracks raw Y between events: at the top the drag resizes the header, damped by OFFSET_RADIO, and
 * at the bottom it accumulates pullUpDistance and switches the footer hint. On release a header
 * taller than its content starts a refresh and headerScroll eases it back to content height or
 * zero, while a pull past PULL_LOAD_MORE_DELTA starts loading. The flags stay set until
 * stopRefresh or stopLoadMore, and scroll callbacks are tracked here, then forwarded to the
 * listener given to setOnScrollListener.
 */
package org.ql.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.ql.bundle.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部固定为第0行，尾部在setAdapter时加在最后一行。
 */
public class QLXListView extends ListView implements AbsListView.OnScrollListener {
	private final static int SCROLL_DURATION = 400;		// 回弹时间
	private final static int SCROLL_STEP = 16;			// 回弹每步间隔
	private final static int PULL_LOAD_MORE_DELTA = 50;	// 上拉超过此距离松开加载更多
	private final static float OFFSET_RADIO = 1.8f;		// 拖动阻尼

	private final static int FOOTER_NORMAL = 0;
	private final static int FOOTER_READY = 1;
	private final static int FOOTER_LOADING = 2;

	/**
	 * -1 means no previous position; the next event then starts tracking with a zero delta.
	 */
	private float lastY = -1;
	private float pullUpDistance;
	private OnScrollListener scrollListener;
	private IXListViewListener listener;

	private QLXListViewHeader headerView;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private View footerView;
	private View footerContent;
	private View footerProgressBar;
	private TextView footerHintView;
	private boolean enablePullLoad;
	private boolean pullLoading;
	/**
	 * footerAdded is true while the footer row is in the list; footerRemoved is true after
	 * setPullLoadEnable(false, true) and stays so until loading is enabled again.
	 */
	private boolean footerAdded;
	private boolean footerRemoved;

	/**
	 * Taken from onScroll and counts header and footer rows, so the last row's position is
	 * totalItemCount - 1.
	 */
	private int totalItemCount;

	public QLXListView(Context context) {
		super(context);
		init(context);
	}

	public QLXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QLXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Registers this view itself; the overridden setOnScrollListener only stores the caller's
		// listener for forwarding.
		super.setOnScrollListener(this);
		headerView = new QLXListViewHeader(context);
		addHeaderView(headerView, null, false);

		footerView = LayoutInflater.from(context).inflate(R.layout.ql_xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(FOOTER_NORMAL);
		// The footer row exists but shows nothing until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，且在最后
		if (!footerAdded && !footerRemoved) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 启用/禁用下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// While refreshing, the header collapses later through stopRefresh instead.
		if (!enable && !pullRefreshing) {
			headerView.setVisiableHeight(0);
		}
	}

	/**
	 * 启用/禁用加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		setPullLoadEnable(enable, false);
	}

	/**
	 * 启用/禁用加载更多
	 * @param enable - 是否可加载更多
	 * @param hideFooter - 禁用时是否把尾部行从列表移除（不再占一行）
	 */
	public void setPullLoadEnable(boolean enable, boolean hideFooter) {
		enablePullLoad = enable;
		if (enable) {
			pullLoading = false;
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(FOOTER_NORMAL);
			if (footerRemoved) {
				footerRemoved = false;
				footerAdded = true;
				addFooterView(footerView, null, false);
			}
		} else {
			footerContent.setVisibility(View.GONE);
			if (hideFooter && footerAdded) {
				footerAdded = false;
				removeFooterView(footerView);
			}
			// Once true, a later call with hideFooter false keeps it true.
			footerRemoved = hideFooter || footerRemoved;
		}
	}

	/**
	 * 停止刷新，头部收起
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(FOOTER_NORMAL);
		}
	}

	/**
	 * 设置最后刷新时间
	 */
	public void setRefreshTime(String time) {
		headerView.setRefreshTime(time);
	}

	/**
	 * 显示刷新头部并回调 onRefresh
	 */
	public void startRefresh() {
		if (pullRefreshing) {
			return;
		}
		pullRefreshing = true;
		// Cancels pending collapse steps so they cannot shrink the header while it is shown at
		// full height.
		headerView.removeCallbacks(headerScroll);
		headerView.setState(QLXListViewHeader.STATE_REFRESHING);
		headerView.setVisiableHeight(headerView.getContentHeight());
		setSelection(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// One load at a time, and none during a refresh.
		if (!enablePullLoad || pullLoading || pullRefreshing) {
			return;
		}
		pullLoading = true;
		setFooterState(FOOTER_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setFooterState(int state) {
		footerProgressBar.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
		footerHintView.setVisibility(state == FOOTER_LOADING ? View.GONE : View.VISIBLE);
		footerHintView.setText(state == FOOTER_READY ? R.string.ql_xlistview_footer_hint_ready : R.string.ql_xlistview_footer_hint_normal);
	}

	private void updateHeaderHeight(float delta) {
		// Delta is negative when dragging back up; setVisiableHeight clamps the result at 0.
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		if (enablePullRefresh && !pullRefreshing) {
			headerView.setState(headerView.getVisiableHeight() > headerView.getContentHeight()
					? QLXListViewHeader.STATE_READY : QLXListViewHeader.STATE_NORMAL);
		}
		// Keeps the header row pinned at the top while it grows.
		setSelection(0);
	}

	/**
	 * 头部回弹：刷新中回到完整高度，否则收起
	 */
	private void resetHeaderHeight() {
		headerView.removeCallbacks(headerScroll);
		headerView.post(headerScroll);
	}

	private final Runnable headerScroll = new Runnable() {
		@Override
		public void run() {
			int height = headerView.getVisiableHeight();
			int target = pullRefreshing ? headerView.getContentHeight() : 0;
			if (!pullRefreshing) {
				headerView.setState(QLXListViewHeader.STATE_NORMAL);
			}
			if (height <= target) {
				return;
			}
			// With content height 100: 100*16/400*2 = 8 px every 16 ms; small heights round to 0
			// and are raised to 1.
			int step = Math.max(1, headerView.getContentHeight() * SCROLL_STEP / SCROLL_DURATION * 2);
			headerView.setVisiableHeight(Math.max(target, height - step));
			// Reposts only while the header is still above its target.
			if (height - step > target) {
				headerView.postDelayed(this, SCROLL_STEP);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Also taken when the header is open and the finger moves up, so the header can
			// shrink.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == totalItemCount - 1 && deltaY < 0) {
				// 在底部上拉
				pullUpDistance -= deltaY / OFFSET_RADIO;
				setFooterState(pullUpDistance > PULL_LOAD_MORE_DELTA ? FOOTER_READY : FOOTER_NORMAL);
			}
			break;
		default:
			// Any action other than down or move ends the gesture.
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && headerView.getVisiableHeight() > 0) {
				// Releasing past content height starts a refresh; resetHeaderHeight then settles
				// at content height while refreshing, otherwise at 0.
				if (enablePullRefresh && !pullRefreshing && headerView.getVisiableHeight() > headerView.getContentHeight()) {
					pullRefreshing = true;
					headerView.setState(QLXListViewHeader.STATE_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// Loading starts only on a real release, not on cancel.
			if (pullUpDistance > PULL_LOAD_MORE_DELTA && ev.getAction() == MotionEvent.ACTION_UP) {
				startLoadMore();
			} else if (!pullLoading && enablePullLoad) {
				setFooterState(FOOTER_NORMAL);
			}
			pullUpDistance = 0;
			break;
		}
		// The base class still handles every event, so normal list scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * 刷新与加载更多回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
