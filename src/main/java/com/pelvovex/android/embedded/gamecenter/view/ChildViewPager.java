/*
 * A ViewPager that keeps horizontal drags away from scrolling parents and turns a tap into a
 * callback. On touch down it asks the parent not to intercept. During a move it keeps that request
 * only while the horizontal distance from the down point is at least the vertical one, so vertical
 * scrolls go back to the parent. A release within touch slop of the down point is cancelled for
 * the pager and reported through OnSingleTouchListener instead.
 */
package com.pelvovex.android.embedded.gamecenter.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在可滚动父视图（列表、ScrollView）里的 ViewPager：按下后不让父视图拦截横向滑动，
 * 未移动的点击报告为 onSingleTouch。
 */
public class ChildViewPager extends ViewPager {

	private float downX, downY;
	private final int touchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 在分发前判断：按下时不让父视图拦截，横向移动时继续不让；抬起时若几乎没动，取消子视图的这次点击并报告单击。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				// A cancel copy is sent so the pager and its children drop the press and do not
				// act on the tap as well. It is recycled because obtain takes it from a pool, and
				// returning true consumes the original release.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				onSingleTouch();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * 单击监听。
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
