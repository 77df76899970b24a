/*
 * Adds a handler-driven custom title bar to the activity. setAbsHandler must run before
 * setContentView because it requests the custom-title window feature. The first setContentView
 * overload to run then installs the handler's layout into the title area and pushes the current
 * title to it. Later title changes and focus changes are forwarded to the handler.
 */
package org.ql.activity.customtitle;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.ql.bundle.R;

/**
 * 带自定义标题栏的FragmentActivity. 在setContentView之前调用setAbsHandler, 标题栏用handler的布局,
 * setTitle的内容显示在标题栏上.
 */
public class FragmentActActivity extends FragmentActivitys {
	private AbsHandler absHandler;
	/**
	 * Prevents the title layout from being installed again when setContentView is called more than
	 * once.
	 */
	private boolean titleInstalled;

	/** 须在setContentView之前调用. */
	public void setAbsHandler(AbsHandler handler) {
		absHandler = handler;
		handler.onCreate(this);
		getTheme().applyStyle(R.style.act__theme, true);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	public AbsHandler getAbsHandler() {
		return absHandler;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		installTitle();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		installTitle();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		installTitle();
	}

	private void installTitle() {
		if (absHandler != null && !titleInstalled) {
			titleInstalled = true;
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, absHandler.getLayout());
			absHandler.setTitle(getTitle());
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (absHandler != null)
			absHandler.setTitle(title);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (absHandler != null)
			absHandler.onWindowFocusChanged(hasFocus);
	}
}
