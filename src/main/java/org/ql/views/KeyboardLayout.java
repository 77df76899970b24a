package org.ql.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的布局：窗口调整大小（adjustResize）时，高度变小为弹出，恢复为收起
 */
public class KeyboardLayout extends RelativeLayout {
	public static final byte KEYBOARD_STATE_SHOW = -3;	// 软键盘弹出
	public static final byte KEYBOARD_STATE_HIDE = -2;	// 软键盘收起
	public static final byte KEYBOARD_STATE_INIT = -1;	// 初始

	private int maxHeight;
	private boolean keyboardShown;
	private onKybdsChangeListener listener;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 || w != oldw) {
			// 首次布局或横竖屏切换：记下完整高度
			maxHeight = h;
			keyboardShown = false;
			notifyState(KEYBOARD_STATE_INIT);
			return;
		}
		if (h > maxHeight) {
			maxHeight = h;
		}
		// 高度减少超过完整高度的1/5视为软键盘弹出
		if (!keyboardShown && maxHeight - h > maxHeight / 5) {
			keyboardShown = true;
			notifyState(KEYBOARD_STATE_SHOW);
		} else if (keyboardShown && maxHeight - h <= maxHeight / 5) {
			keyboardShown = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(int state) {
		if (listener != null) {
			listener.onKeyBoardStateChange(state);
		}
	}

	/**
	 * 软键盘状态监听：-3 弹出, -2 收起, -1 初始
	 */
	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
