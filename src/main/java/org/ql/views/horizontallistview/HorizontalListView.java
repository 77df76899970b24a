/*
 * Lays out adapter items side by side, scrolls them horizontally, and keeps only the children that
 * overlap the view's width. Drags move nextX and flings start the Scroller; both then request a
 * layout. onLayout clamps nextX to 0..maxX, drops children that have scrolled out, adds new ones
 * at either end, positions them from displayOffset and records currentX. While a fling runs it
 * requests another layout every FRAME_DELAY ms. Removed children are queued and handed back to the
 * adapter as convertView.
 */
package org.ql.views.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表：按适配器从左到右排列子视图，可拖动与惯性滑动，只创建可见的子视图
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private static final int FRAME_DELAY = 16;

	private ListAdapter adapter;
	/**
	 * Children hold adapter positions leftViewIndex+1 through rightViewIndex-1, so leftViewIndex
	 * is the item just off the left and rightViewIndex is the next item to add on the right.
	 */
	private int leftViewIndex = -1;
	private int rightViewIndex = 0;
	private int currentX;
	private int nextX;
	/**
	 * Stays unbounded until the last adapter item has been added, because the total content width
	 * is unknown before then.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child, zero or negative when that child is partly scrolled off.
	 */
	private int displayOffset = 0;
	private final Scroller scroller;
	private final GestureDetector gesture;
	private final Queue<View> removedViewQueue = new LinkedList<View>();
	private boolean dataChanged = false;
	private boolean dragging = false;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Children are rebuilt on the next layout, keeping the current scroll position;
			// onInvalidated instead returns to the start.
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true keeps the detector delivering scroll and fling events for this
				// gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, which raises nextX and brings
				// later items into view.
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocityX but must
				// increase x; x is bounded to 0..maxX.
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child index maps to adapter position; with leftViewIndex 3, child 0 is
						// item 4.
						int position = leftViewIndex + 1 + i;
						if (getOnItemClickListener() != null) {
							getOnItemClickListener().onItemClick(HorizontalListView.this, child, position, adapter.getItemId(position));
						}
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * 是否正在横向拖动或惯性滑动
	 */
	public boolean isScrolling() {
		return dragging || !scroller.isFinished();
	}

	private synchronized void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// addViewInLayout avoids asking for another layout from inside onLayout; viewPos -1
		// appends and 0 prepends.
		addViewInLayout(child, viewPos, params, true);
		// AT_MOST keeps each child no larger than this view.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Rebuilds from an empty list at the old offset: with oldCurrentX 300 and width 500, items
		// are added until their widths sum to 800, then shifted 300 px left.
		if (dataChanged) {
			int oldCurrentX = currentX;
			reset();
			dataChanged = false;
			nextX = oldCurrentX;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// Negative when scrolling forward; currentX 100 and nextX 130 give dx -30, moving children
		// 30 px left.
		int dx = currentX - nextX;
		// All three steps test edges after the pending shift dx, so removal, filling and placement
		// agree.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;
		if (!scroller.isFinished()) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			}, FRAME_DELAY);
		}
	}

	private void fillList(final int dx) {
		// Edges are taken before the shift; with no children both start at 0.
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// Content position of the last item's right edge minus the width; a last edge at
				// 1200 with currentX 0 and width 500 gives maxX 700, and 0 when content is
				// narrower than the view.
				maxX = Math.max(0, currentX + rightEdge - getWidth());
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			// The new first child starts its own width further left.
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// The next child becomes first, so the offset moves right by the removed width.
			displayOffset += child.getMeasuredWidth();
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, then the detector sees every event, including those a
		// child consumed.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		int action = ev.getAction();
		// Clears the drag flag so isScrolling then depends only on the scroller.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return handled;
	}
}
