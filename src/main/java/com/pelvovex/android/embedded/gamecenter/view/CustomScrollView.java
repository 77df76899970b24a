/*
 * A ScrollView that claims a touch gesture only while it moves at least as much vertically as
 * horizontally, leaving horizontal drags to child views. onInterceptTouchEvent first asks the base
 * class. It then feeds the event to a GestureDetector whose onScroll latches canScroll to false
 * once horizontal movement wins. The latch resets on ACTION_UP.
 */
package com.pelvovex.android.embedded.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 自定义的ScrollView
 */
public class CustomScrollView extends ScrollView {

	private Context mContext;
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	/**
	 * Latch shared with YScrollDetector. Once false it stays false for the rest of the gesture,
	 * until the next ACTION_UP.
	 */
	private boolean canScroll;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mGestureDetector = new GestureDetector(mContext, new YScrollDetector());
		canScroll = true;
	}

	// Return false if we're scrolling in the x direction
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
			if (canScroll) {
				// Ties favour vertical: distanceX 5 and distanceY 5 keeps scrolling, while
				// distanceX 6 and distanceY 5 stops it.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}

		if (super.onInterceptTouchEvent(e)) {
			if (mGestureDetector.onTouchEvent(e)) {
				return true;
			}
		}

		return false;
	}
}
