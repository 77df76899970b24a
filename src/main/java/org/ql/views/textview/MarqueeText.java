/*
 * Scrolls a TextView's content sideways as a marquee by posting itself as a Runnable: each run
 * advances the offset by scrollDistance and reposts after SCROLL_INTERVAL ms until the offset
 * reaches the measured text width. The width is measured on the first draw after each text change.
 * startScroll begins or resumes the chain, and stopScroll makes the next run end it and notify
 * OnScrollStopListener. Reaching the end resets the offset to 0 and notifies
 * OnScrollCompleteListener.
 */
package org.ql.views.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import org.ql.utils.debug.QLLog;

/**
 * 跑马灯 文本控件 <br>
 * 
 */
public class MarqueeText extends TextView implements Runnable {

	/**
	 * SCROLL_INTERVAL = 20 ms
	 */
	public static final int SCROLL_INTERVAL = 20;	

	// 滚动状态
	public enum STATE {
		SCROLL_START, SCROLL_STOP, SCROLL_COMPLETE
	}

	// 滚动距离
	private float scrollDistance = 2;			
	// 当前 x 滚动位置
	private float currentScrollX;
	// 滚动状态
	private STATE scrollState = STATE.SCROLL_COMPLETE;
	// 滚动完成监听
	private OnScrollCompleteListener onScrollCompleteListener;
	// 滚动中止监听
	private OnScrollStopListener onScrollStopListener;
	// 文本宽度
	private int textWidth;
	// 是否测量
	private boolean isMeasure = false;

	public MarqueeText(Context context) {
		super(context);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置滚动停止监听
	 * 
	 * @param onScrollBreakListener
	 *            滚动停止监听
	 */
	public void setOnScrollBreakListener(OnScrollStopListener onScrollBreakListener) {
		this.onScrollStopListener = onScrollBreakListener;
	}

	/**
	 * 设置滚动完成监听
	 * 
	 * @param onScrollCompleteListener
	 *            滚动完成监听 
	 */
	public void setOnScrollCompleteListener(OnScrollCompleteListener onScrollCompleteListener) {
		this.onScrollCompleteListener = onScrollCompleteListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Width is measured on the first draw after the text changes.
		if (!isMeasure) {
			measureTextWidth();
			isMeasure = true;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Forces onDraw to measure again, which also rewinds currentScrollX to 0.
		isMeasure = false;
	}

	/**
	 * 获取文本尺寸
	 */
	private void measureTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		//文本宽度
		textWidth = (int) paint.measureText(str);
		currentScrollX = 0;
	}

	@Override
	public void run() {
		QLLog.i("信息", "运行 模式 = " + this.getEllipsize());
		if (scrollState == STATE.SCROLL_STOP) {
			// 如果滚动状态为 SCROLL_STOP ，则调用 OnScrollStopListener,等待恢复滚动
			if (null != onScrollStopListener) {
				onScrollStopListener.scrollStop();
			}
			return;
		}
		// The float position keeps fractional steps while scrollTo truncates them. A distance of 2
		// over a 300 px text takes 150 runs, about 3 s at 20 ms each. Before the first draw
		// textWidth is 0, so the first run completes at once.
		currentScrollX += scrollDistance;
		scrollTo((int) currentScrollX, 0);
		if (getScrollX() >= textWidth) {
			scrollState = STATE.SCROLL_COMPLETE;
			scrollTo(0, 0);
			currentScrollX = 0;
			if (null != onScrollCompleteListener) {
				onScrollCompleteListener.scrollComplete();
			}
			return;
		}
		this.postDelayed(this, SCROLL_INTERVAL);
	}

	/**
	 * 开始滚动，开始滚动将会重新清除其他的 runnable
	 */
	public void startScroll() {
		scrollState = STATE.SCROLL_START;
		// Removing pending callbacks first keeps a repeated call from starting a second chain. The
		// position is kept, so a call after stopScroll resumes where scrolling stopped.
		removeCallbacks(this);
		QLLog.i("信息", "开始 模式 = " + this.getEllipsize());
		post(this);
	}

	/**
	 * 暂停滚动
	 */
	public void stopScroll() {
		// This takes effect only at the next run, which returns without posting again.
		scrollState = STATE.SCROLL_STOP;
	}

	/**
	 * 从 0 开始滚动
	 */
	public void startFor0() {
		currentScrollX = 0;
		startScroll();
	}

	/**
	 * 获取滚动状态
	 * 
	 * @return 滚动状态
	 */
	public STATE getScrollState() {
		return scrollState;
	}

	/**
	 * 设置滚动距离
	 * 
	 * @param value 滚动距离
	 */
	public void setScrollDistance(float value) {
		this.scrollDistance = value;
	}

	/**
	 * 重置控件
	 */
	public void reset() {
		// Unlike stopScroll, this cancels the pending run, so no stop callback fires; the scroll
		// offset is left as it is.
		removeCallbacks(this);
		scrollState = STATE.SCROLL_COMPLETE;
	}

	/**
	 * 滚动完成监听
	 *
	 */
	public interface OnScrollCompleteListener {
		/**
		 * 完成后回调该方法
		 */
		public void scrollComplete();
	}

	/**
	 * 滚动中止监听
	 */
	public interface OnScrollStopListener {
		/**
		 * 等待重新滚动或停止滚动方法
		 */
		public void scrollStop();
	}
}
