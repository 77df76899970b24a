/*
 * Pull-to-refresh header whose visible height is the height of an inner inflated container,
 * aligned to the bottom so content appears from below as it grows. setState swaps the arrow for a
 * progress bar, sets the hint text and rotates the arrow when entering or leaving READY.
 * getContentHeight gives the full height that the list uses both as its refresh threshold and its
 * resting height.
 */
package org.ql.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.ql.bundle.R;

/**
 * 下拉刷新头部：可见高度随拖动变化，状态 0 下拉刷新、1 松开刷新、2 正在加载
 */
public class QLXListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	private final static int ROTATE_ANIM_DURATION = 180;

	private LinearLayout container;
	private View content;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView hintTextView;
	private TextView timeTextView;
	private int state = STATE_NORMAL;
	private Animation rotateUpAnim;
	private Animation rotateDownAnim;

	public QLXListViewHeader(Context context) {
		super(context);
		init(context);
	}

	public QLXListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 初始时可见高度为0
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ql_xlistview_header, null);
		// Starts at height 0, so the header takes no space until pulled.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);

		content = container.findViewById(R.id.xlistview_header_content);
		// Searches this view's children, which include the container's views.
		arrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		timeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Half turn about the arrow's center; fillAfter keeps the final angle.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateDownAnim.setFillAfter(true);
	}

	/**
	 * 设置状态
	 * @param state - 0 下拉刷新, 1 松开刷新, 2 正在加载
	 */
	public void setState(int state) {
		// A repeated state is ignored so animations do not restart.
		if (state == this.state) {
			return;
		}
		if (state == STATE_REFRESHING) {
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// The arrow rotates back only when leaving READY; coming from REFRESHING it is simply
			// reset.
			if (this.state == STATE_READY) {
				arrowImageView.startAnimation(rotateDownAnim);
			} else {
				arrowImageView.clearAnimation();
			}
			hintTextView.setText(R.string.ql_xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateUpAnim);
				hintTextView.setText(R.string.ql_xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			hintTextView.setText(R.string.ql_xlistview_header_hint_loading);
			break;
		default:
			// Unknown values leave this.state unchanged, though the visibility change above has
			// already happened.
			return;
		}
		this.state = state;
	}

	public int getState() {
		return state;
	}

	/**
	 * 设置可见高度
	 */
	public void setVisiableHeight(int height) {
		// Callers may pass a height minus a step; negatives become 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the requested height, not the measured one, so it is valid before layout.
		return container.getLayoutParams().height;
	}

	/**
	 * 头部内容的完整高度（未布局时先测量）
	 */
	int getContentHeight() {
		// Tries the laid-out height, then a fixed layout height, then an unconstrained measure.
		if (content.getHeight() > 0) {
			return content.getHeight();
		}
		if (content.getLayoutParams() != null && content.getLayoutParams().height > 0) {
			return content.getLayoutParams().height;
		}
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return content.getMeasuredHeight();
	}

	/**
	 * 设置最后刷新时间
	 */
	void setRefreshTime(String time) {
		timeTextView.setText(time);
	}
}
