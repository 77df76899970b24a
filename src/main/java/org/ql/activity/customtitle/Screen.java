package org.ql.activity.customtitle;

/**
 * <p>
 * 设置Activity相关的布局参数.
 * </p>
 * 常量值均为负数, 且互不相同.
 **/
public final class Screen {
	/** @see android.view.Window#FEATURE_NO_TITLE */
	public static final int FEATURE_NO_TITLE = -1;
	/** @see android.view.WindowManager.LayoutParams#FLAG_FULLSCREEN */
	public static final int FLAG_FULLSCREEN = -2;

	/** @see android.content.pm.ActivityInfo#SCREEN_ORIENTATION_PORTRAIT */
	public static final int SCREEN_ORIENTATION_VERTICAL = -4;
	/** @see android.content.pm.ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE */
	public static final int SCREEN_ORIENTATION_HORIZONTAL = -8;

	/** @see android.view.WindowManager.LayoutParams#SOFT_INPUT_STATE_ALWAYS_HIDDEN */
	public static final int SOFT_INPUT_STATE_HIDDEN = -16;
}
