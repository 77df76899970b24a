/*
 * Shows an adapter's items as full-width pages laid side by side, and keeps child views only for
 * the current position and up to sideBuffer positions on each side. reload rebuilds that window
 * around currentAdapterIndex, reusing views by position or by view type, and sets
 * currentBufferIndex to the current page's index among the children. A drag moves the scroll
 * offset, and a release picks a target child. snapToBuffer starts a Scroller animation that
 * scrollStep drives frame by frame; when it ends, the adapter index moves by the number of
 * children crossed and the window is reloaded. An optional timer on the main thread advances pages
 * and pauses while a finger is down.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.Scroller;

import org.ql.bundle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向翻页的AdapterView：按适配器逐页显示，手指左右滑动翻页，可定时自动翻页。
 * 只保留当前页左右 sidebuffer 页的视图。
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * Fling speed in pixels per second, compared with the tracker's X velocity. A release faster
	 * than this moves one page instead of snapping to the nearest page.
	 */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Delay in milliseconds between scrollStep frames, about 62 frames per second.
	 */
	private static final int FRAME_DELAY = 16;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Parallel lists: index i holds a loaded child, its adapter position and its view type, in
	 * child order. reload rebuilds all three together.
	 */
	private final List<View> loadedViews = new ArrayList<View>();
	private final List<Integer> loadedPositions = new ArrayList<Integer>();
	private final List<Integer> loadedTypes = new ArrayList<Integer>();
	/**
	 * Pages kept on each side of the current one. It comes from the sidebuffer attribute when
	 * inflated and defaults to 2, so at most five children exist.
	 */
	private int sideBuffer = 2;
	private int currentAdapterIndex;
	/**
	 * Equals currentAdapterIndex minus the first loaded position, so near the start of the data it
	 * is smaller than sideBuffer.
	 */
	private int currentBufferIndex;
	/**
	 * Target child of a running snap, or -1 when none. While it is set, layout does not reset the
	 * scroll and showNext does nothing.
	 */
	private int nextBufferIndex = -1;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private int touchSlop;
	private int maximumVelocity;
	/**
	 * Set by reload so that the next layout scrolls to the current page once the children have
	 * their new positions.
	 */
	private boolean scrollPending = true;

	private Adapter adapter;
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change reloads the window and fetches every view again from the adapter;
			// invalidation is ignored.
			reload(true);
		}

		@Override
		public void onInvalidated() {
		}
	};

	/**
	 * Bound to the main looper, so the timer task runs on the UI thread whatever thread starts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long timeSpan = 3000;	// 自动翻页间隔
	private boolean autoFlow;
	private final Runnable autoFlowTask = new Runnable() {
		@Override
		public void run() {
			// Advances one page and reposts itself, so it repeats every timeSpan until removed.
			// Touch-down removes it, and restartAutoFlow posts it again.
			showNext();
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray is recycled once sidebuffer has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 开始自动翻页
	 */
	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing before posting keeps a single pending task, so repeated calls do not stack
		// timers.
		handler.removeCallbacks(autoFlowTask);
		handler.postDelayed(autoFlowTask, timeSpan);
	}

	/**
	 * 停止自动翻页
	 */
	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(autoFlowTask);
	}

	/**
	 * 是否正在被手指横向拖动
	 */
	public boolean isScroll() {
		return touchState == TOUCH_STATE_SCROLLING;
	}

	private void showNext() {
		// Returns when there is nothing to page through, a finger is dragging, or a snap is still
		// running, so a timer tick never interrupts the user.
		if (adapter == null || adapter.getCount() < 2 || touchState != TOUCH_STATE_REST || nextBufferIndex != -1) {
			return;
		}
		// Animates to the next child while a next item exists and the view has a width. On the
		// last item, or before layout, it jumps without animation and wraps: with 5 items at index
		// 4, (4+1)%5 gives 0.
		if (currentAdapterIndex + 1 < adapter.getCount() && getWidth() > 0) {
			snapToBuffer(currentBufferIndex + 1);
		} else {
			setSelection((currentAdapterIndex + 1) % adapter.getCount());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is measured at exactly this view's width; the height keeps the parent's
		// mode.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(height, heightMode);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// Shrinks to the tallest child when the height is unspecified, or when at-most allows more
		// than needed: AT_MOST 500 with children up to 300 gives 300.
		if (heightMode == MeasureSpec.UNSPECIFIED || (heightMode == MeasureSpec.AT_MOST && maxChildHeight < height)) {
			height = maxChildHeight;
		}
		setMeasuredDimension(width, height);
		if (heightMode != MeasureSpec.EXACTLY) {
			// 子视图按本视图高度铺满
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			// Children sit one view-width apart, child i starting at i*(r-l), so scrolling by one
			// width shows the next page.
			childLeft += r - l;
		}
		// Re-centres only after a reload or a size change, and only when no drag or snap is
		// running, so layout during a gesture does not make the page jump. Width 320 with
		// currentBufferIndex 2 scrolls to 640.
		if ((scrollPending || changed) && touchState == TOUCH_STATE_REST && nextBufferIndex == -1) {
			scrollPending = false;
			scrollTo(currentBufferIndex * (r - l), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no children there is nothing to drag, so touches go on to normal handling.
		if (getChildCount() == 0) {
			return false;
		}
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			obtainVelocity(ev);
			lastMotionX = x;
			// A finger landing during a scroll animation claims the gesture at once, so a moving
			// page can be caught.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			handler.removeCallbacks(autoFlowTask);
			break;
		case MotionEvent.ACTION_MOVE:
			obtainVelocity(ev);
			// Horizontal travel past the slop starts a drag; returning true then takes the rest of
			// the gesture from the children.
			if (Math.abs(x - lastMotionX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
				lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			restartAutoFlow();
			break;
		}
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		obtainVelocity(ev);
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the animation where it is, so the finger continues from the current offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			removeCallbacks(scrollStep);
			lastMotionX = x;
			// If a snap was in flight, its target stays in nextBufferIndex and the drag starts at
			// once; the snap made on release replaces that target.
			touchState = nextBufferIndex == -1 ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			handler.removeCallbacks(autoFlowTask);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState != TOUCH_STATE_SCROLLING && Math.abs(x - lastMotionX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Positive deltaX means the finger moved left, which reveals the children to the
				// right.
				final int deltaX = (int) (lastMotionX - x);
				lastMotionX = x;
				final int scrollX = getScrollX();
				// A rightward drag is clamped so the scroll never goes below 0, the left edge of
				// the first child.
				if (deltaX < 0 && scrollX > 0) {
					scrollBy(Math.max(-scrollX, deltaX), 0);
				} else if (deltaX > 0) {
					// Space left before the last child's right edge meets this view's right edge.
					// With three children of width 320 and scrollX 500, it is 960-500-320=140.
					final int available = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (available > 0) {
						scrollBy(Math.min(available, deltaX), 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Velocity in pixels per second, capped at the system's maximum fling speed.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				// A fast rightward fling goes back one child and a fast leftward fling goes
				// forward one, each only if such a child exists. Slower releases settle on the
				// nearest page.
				if (velocityX > SNAP_VELOCITY && currentBufferIndex > 0) {
					snapToBuffer(currentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentBufferIndex < getChildCount() - 1) {
					snapToBuffer(currentBufferIndex + 1);
				} else {
					snapToDestination();
				}
			}
			releaseVelocity();
			touchState = TOUCH_STATE_REST;
			restartAutoFlow();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture still settles on the nearest page, whether or not a drag had
			// begun.
			snapToDestination();
			releaseVelocity();
			touchState = TOUCH_STATE_REST;
			restartAutoFlow();
			break;
		}
		return true;
	}

	private void obtainVelocity(MotionEvent ev) {
		// One tracker is shared by intercept and touch handling. It is created when first needed
		// and recycled when the gesture ends.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void restartAutoFlow() {
		// Restarts only if the timer was started, so a touch never turns automatic paging on.
		if (autoFlow) {
			handler.removeCallbacks(autoFlowTask);
			handler.postDelayed(autoFlowTask, timeSpan);
		}
	}

	private void snapToDestination() {
		final int width = getWidth();
		if (width > 0) {
			// Rounds the offset to the nearest child: width 320 and scrollX 500 give (500+160)/320
			// = 2.
			snapToBuffer((getScrollX() + width / 2) / width);
		}
	}

	private void snapToBuffer(int whichBuffer) {
		whichBuffer = Math.max(0, Math.min(whichBuffer, getChildCount() - 1));
		nextBufferIndex = whichBuffer;
		final int delta = whichBuffer * getWidth() - getScrollX();
		// The duration is two milliseconds per pixel, capped at 600, so a 100-pixel move takes 200
		// ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		// Drops any frame loop already queued, so only one loop drives the scroller.
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	/**
	 * 逐帧推进滚动（不依赖绘制）
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Applies each interpolated offset and reposts until the Scroller finishes. Because it
			// is posted rather than tied to drawing, the scroll advances even without redraws.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postDelayed(this, FRAME_DELAY);
			} else if (nextBufferIndex != -1) {
				// Crossing children changes the adapter index by the same count before the window
				// is rebuilt; snapping from buffer 2 to 3 moves the index from 5 to 6. Returning
				// to the same child only pins the exact offset.
				int moved = nextBufferIndex - currentBufferIndex;
				nextBufferIndex = -1;
				if (moved != 0) {
					currentAdapterIndex += moved;
					reload(false);
				} else {
					scrollTo(currentBufferIndex * getWidth(), 0);
				}
			}
		}
	};

	/**
	 * 以当前页为中心重新装载左右缓冲页
	 * @param dataChanged - 数据变化时全部重新取视图
	 */
	private void reload(boolean dataChanged) {
		SparseArray<View> old = new SparseArray<View>();
		SparseArray<Integer> oldTypes = new SparseArray<Integer>();
		List<View> spare = new ArrayList<View>();
		List<Integer> spareTypes = new ArrayList<Integer>();
		// Indexes the old views and types by adapter position before the lists are cleared.
		for (int i = 0; i < loadedViews.size(); i++) {
			old.put(loadedPositions.get(i), loadedViews.get(i));
			oldTypes.put(loadedPositions.get(i), loadedTypes.get(i));
		}
		loadedViews.clear();
		loadedPositions.clear();
		loadedTypes.clear();
		// Removes children without requesting layout; the requestLayout at the end lays out the
		// rebuilt set.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		// With no adapter or no items, both indices reset to 0 and no children remain.
		if (count == 0) {
			currentAdapterIndex = 0;
			currentBufferIndex = 0;
			requestLayout();
			return;
		}
		// Keeps the index inside the data after it shrinks or after an out-of-range setSelection.
		currentAdapterIndex = Math.max(0, Math.min(currentAdapterIndex, count - 1));
		// With 10 items, index 1 and sideBuffer 2, the window covers positions 0 to 3 and
		// currentBufferIndex becomes 1.
		int first = Math.max(0, currentAdapterIndex - sideBuffer);
		int last = Math.min(count - 1, currentAdapterIndex + sideBuffer);
		for (int i = 0; i < old.size(); i++) {
			int position = old.keyAt(i);
			// Views leaving the window, or every view when the data changed, become candidates for
			// reuse.
			if (dataChanged || position < first || position > last) {
				spare.add(old.valueAt(i));
				spareTypes.add(oldTypes.valueAt(i));
			}
		}
		for (int position = first; position <= last; position++) {
			int type = adapter.getItemViewType(position);
			View view = dataChanged ? null : old.get(position);
			if (view == null) {
				View convertView = null;
				// A position without its own view gets a spare view of the same type, if one
				// exists, as convertView. The spare is taken off the lists so it is handed out
				// only once.
				int i = spareTypes.indexOf(type);
				if (i >= 0) {
					spareTypes.remove(i);
					convertView = spare.remove(i);
				}
				view = adapter.getView(position, convertView, this);
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Missing params default to match-parent, because addViewInLayout needs params.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Appending keeps the children in position order, the same order as the three lists.
			addViewInLayout(view, -1, params, true);
			loadedViews.add(view);
			loadedPositions.add(position);
			loadedTypes.add(type);
		}
		currentBufferIndex = currentAdapterIndex - first;
		scrollPending = true;
		requestLayout();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			// Detaches from the old adapter so its changes no longer trigger reloads.
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// A new adapter always starts at its first item.
		currentAdapterIndex = 0;
		reload(true);
	}

	@Override
	public View getSelectedView() {
		// Returns null when nothing is loaded.
		return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return currentAdapterIndex;
	}

	@Override
	public void setSelection(int position) {
		// Stops any snap and clears its target, so a scrollStep still posted finds nothing to
		// apply and does not shift the new index.
		scroller.forceFinished(true);
		nextBufferIndex = -1;
		currentAdapterIndex = position;
		reload(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the timer on reattach if it was started; onDetachedFromWindow removes it, so no
		// page change is posted while the view is off screen.
		restartAutoFlow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(autoFlowTask);
	}
}
