/*
 * Provides the default title bar layout and looks up its title and buttons inside the bar root.
 * setTitle and setTitleColor store their value and then call apply. apply does nothing until the
 * bar is inflated; after that it writes both values, and on its first successful run it makes the
 * left button finish the activity.
 */
package org.ql.activity.customtitle;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.ql.bundle.R;

/**
 * 默认标题栏: 左边返回按钮(android.R.id.button1, 点击关闭当前Activity), 中间标题,
 * 右边按钮(android.R.id.button2, 调用getRightDefButton后显示).
 */
public class DefaultHandler extends AbsHandler implements View.OnClickListener {
	/**
	 * Stored so apply can write title and color together, including values set before the bar
	 * existed.
	 */
	private CharSequence title;
	/**
	 * Stays null until setTitleColor runs, which leaves the layout's own color in effect.
	 */
	private Integer titleColor;
	/** 返回按钮的点击只绑定一次, 之后界面可以换成自己的监听. */
	private boolean bound;

	@Override
	public int getLayout() {
		return R.layout.act__default;
	}

	/** 标题栏根布局; 标题栏尚未显示时为null. */
	@Override
	public View getBackground() {
		return activity == null ? null : activity.findViewById(R.id.titleBackground);
	}

	private View find(int id) {
		View bar = getBackground();
		return bar == null ? null : bar.findViewById(id);
	}

	@Override
	public TextView getTitleView() {
		return (TextView) find(R.id.title);
	}

	/** 左边的返回按钮. */
	public Button getLeftDefButton() {
		Button b = (Button) find(android.R.id.button1);
		if (b != null)
			b.setVisibility(View.VISIBLE);
		return b;
	}

	/** 右边的按钮, 调用后显示. */
	public Button getRightDefButton() {
		Button b = (Button) find(android.R.id.button2);
		if (b != null)
			b.setVisibility(View.VISIBLE);
		return b;
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		apply();
	}

	@Override
	public void setTitle(int resId) {
		// Without an activity the title becomes null.
		setTitle(activity == null ? null : activity.getText(resId));
	}

	@Override
	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
		apply();
	}

	private void apply() {
		TextView tv = getTitleView();
		if (tv == null)
			return;
		tv.setText(title);
		if (titleColor != null)
			tv.setTextColor(titleColor);
		if (!bound) {
			View left = find(android.R.id.button1);
			if (left != null) {
				left.setOnClickListener(this);
				bound = true;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onClick(View v) {
		// Only the left button finishes the activity; any other view registered to this listener
		// does nothing.
		if (v.getId() == android.R.id.button1 && activity != null)
			activity.finish();
	}
}
