/*
 * Turns a downward drag at the top of the scroll view into a pull-to-refresh gesture on a
 * separately supplied QLXListViewHeader. onTouchEvent grows the header while the finger moves
 * down. On release it picks a recovery state and posts the reconver runnable, which shrinks the
 * header step by step on the header's queue and finally calls OnRefreshListener.refresh.
 * setRefreshView must be called before the first drag, because the drag and release paths
 * dereference the header.
 */
package org.ql.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.ql.views.listview.QLXListViewHeader;

/**
 * Refresh ScrollView
 *
 */
public class RefreshScrollView extends ScrollView {
	// 表示状态
	private enum STATE {
		INITIAL, SCROLL, RECOVER, RECOVER1, RECOVER2
	};
	public static final int RECOVER_RATE = 30;	// 恢复速率
	private QLXListViewHeader refreshView;		// 刷新视图
	/**
	 * A value of -1 means no drag is in progress; a release starts recovery only when this is not
	 * -1.
	 */
	private float oldY = -1;					// 上一次滑动到的位置
	private STATE state;						// 状态
	private int recoverTime = 1000;				// 恢复时间
	private int remainTime = 500;				// 剩余刷新时间
	private float speed;						// 滚动速率
	private OnRefreshListener onRefreshListener;// 下拉刷新监听器

	public RefreshScrollView(Context context) {
		super(context);
	}

	public RefreshScrollView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 滚动到顶部并请求拖动视图时开始
		if (getScrollY() == 0 & ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 能够正常执行多次滑动并(前一次滑动存在且前一次y的位置小于当前y的位置)
			if (oldY != -1 & oldY < ev.getY()) {
				// 计算可见区域高度
				refreshView.setVisiableHeight(refreshView.getHeight() + (int) (ev.getY() - oldY));
				// 判断刷新视图高度是否超过默认值
				if (refreshView.getVisiableHeight() >= 200)
					// 把加载文本换成 松开刷新
					refreshView.setState(QLXListViewHeader.STATE_READY);
			}
			oldY = ev.getY();
		} else if (oldY != -1 & ev.getAction() == MotionEvent.ACTION_UP) {
			if (refreshView.getVisiableHeight() < 200)
				state = STATE.RECOVER;// 恢复0
			else
				state = STATE.RECOVER1;// 恢复250
			// 速率改成持续 recoverTime 时间内恢复时间
			speed = ev.getY() / (recoverTime / RECOVER_RATE);
			// With the default recoverTime of 1000, integer division gives 1000 / 30 = 33 steps,
			// so a release at y = 660 shrinks the header by 20 px every 30 ms. Removing the
			// runnable before posting it keeps only one recovery chain running.
			refreshView.removeCallbacks(reconver);
			refreshView.post(reconver);
			oldY = -1;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Each pass shrinks the header by speed and reposts itself every RECOVER_RATE ms. RECOVER ends
	 * at height 0. RECOVER1 shrinks until the visible height is 250 or less, shows the refreshing
	 * state for remainTime ms, then RECOVER2 collapses the header to 0, restores the normal state
	 * and fires the listener.
	 */
	private Runnable reconver = new Runnable() {
		@Override
		public void run() {
			if (STATE.RECOVER == state) {
				if (refreshView.getHeight() > 0) {
					refreshView.setVisiableHeight((int) (refreshView.getHeight() - speed));
					refreshView.postDelayed(this, RECOVER_RATE);
				} else {
					refreshView.setVisiableHeight(0);
				}
			} else if (STATE.RECOVER1 == state) {
				refreshView.setVisiableHeight((int) (refreshView.getHeight() - speed));
				if (refreshView.getVisiableHeight() > 250) {
					refreshView.postDelayed(this, RECOVER_RATE);
				} else {
					state = STATE.RECOVER2;
					refreshView.setState(QLXListViewHeader.STATE_REFRESHING);
					refreshView.postDelayed(this, remainTime);
				}
			} else if (STATE.RECOVER2 == state) {
				if (refreshView.getHeight() > 0) {
					refreshView.setVisiableHeight((int) (refreshView.getHeight() - speed));
					refreshView.postDelayed(this, RECOVER_RATE);
				} else {
					refreshView.setState(QLXListViewHeader.STATE_NORMAL);
					refreshView.setVisiableHeight(0);
					if (null != onRefreshListener) {
						onRefreshListener.refresh();
					}
				}
			}
		}
	};

	public void setRefreshView(QLXListViewHeader refreshView) {
		this.refreshView = refreshView;
	}

	public void setRecoverTime(int recoverTime) {
		this.recoverTime = recoverTime;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 下拉刷新接口
	 */
	public interface OnRefreshListener {
		/**
		 * 恢复完成后回调刷新
		 */
		public void refresh();
	}
}
