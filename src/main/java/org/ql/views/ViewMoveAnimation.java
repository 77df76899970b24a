/*
 * Animates a view by translating it from (fromX, fromY) toward (toX, toY). The move can be paused
 * and resumed. applyTransformation records the latest position and progress. stop() turns that
 * position into margins and clears the animation; proceed() resumes from there with the remaining
 * duration. state moves from INIT to START, then to STOP or COMPLETE.
 */
package org.ql.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 移动View类
 */
public class ViewMoveAnimation<LayoutParams extends ViewGroup.MarginLayoutParams> extends Animation {
	public enum STATE {
		INIT, START, STOP, COMPLETE 
	}
	private View view;						// 视图
	private LayoutParams layoutParams;
	private int fromX, fromY, toX, toY;		// 起始位置, 终止位置
	private float fromXDelta, fromYDelta;	// 变换起始位置
	private float left, top;				// 变换中间位置
	private float interpolatedTime;
	private long duration; 
	private STATE state;
	private int viewLeft, viewTop;			// 视图位置
	public ViewMoveAnimation(View view, LayoutParams layoutParams, int fromX, int toX, int fromY, int toY) {
		this.view = view;
		this.layoutParams = layoutParams;
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.fromXDelta = fromX;
		this.fromYDelta = fromY;
		viewLeft = view.getLeft();
		viewTop = view.getTop();
		state = STATE.INIT;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		left = fromXDelta;
		top = fromYDelta;
		this.interpolatedTime = interpolatedTime;
		// Linear interpolation from the current start toward the target; an axis with fromX equal
		// to toX stays still. Example: start 0, target 100, time 0.25 gives left 25.
		if(fromX != toX) left = fromXDelta + (toX - fromXDelta) * interpolatedTime;	
		if(fromY != toY) top = fromYDelta + (toY - fromYDelta) * interpolatedTime;
		t.getMatrix().setTranslate(left, top);
		// On completion the start is restored to the constructor value, so a later run replays the
		// whole move.
		if(1.0f == interpolatedTime) {
			fromXDelta = fromX;
			fromYDelta = fromY;
			state = STATE.COMPLETE;
		}
		else {
			if(state != STATE.START) {
				state = STATE.START;
			}
		}
	}
	
	
	/**
	 * 停止
	 */
	public void stop() {
		view.clearAnimation();
		// The cast truncates, so 25.7 becomes a margin of 25. Clearing the animation first drops
		// the translation, so the margins alone hold the view in place.
		int left = (int)this.left;
		int top = (int)this.top;
		layoutParams.setMargins(left, top, 0, 0);
		view.setLayoutParams(layoutParams);
		state = STATE.STOP;
	}
	
	/**
	 * 继续(以剩余时长)
	 */
	public void proceed() {
		// Shortens the duration by the fraction already played. Example: 1000 ms paused at 0.25
		// resumes for 750 ms. The next run starts from the paused position.
		this.setDuration(this.getDuration() - (long)(this.getDuration() * this.interpolatedTime));
		fromXDelta = left;
		fromYDelta = top;
		view.startAnimation(this);
		// Margins go back to the layout position captured in the constructor, so the translation
		// is not added on top of the margins set by stop().
		layoutParams.setMargins(viewLeft, viewTop, 0, 0);
		view.setLayoutParams(layoutParams);
		state = STATE.START;
	}
	/**
	 * 取得状态
	 */
	public STATE getState() {
		return state;
	}
	@Override
	public void setDuration(long durationMillis) {
		super.setDuration(durationMillis);
		if(0 == duration) {
			duration = durationMillis;
		}
	}
	
	
	
}
