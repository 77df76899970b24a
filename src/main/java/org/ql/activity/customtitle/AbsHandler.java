package org.ql.activity.customtitle;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * <p>
 * 全局window标题处理接口
 * </p>
 **/
public abstract class AbsHandler {
	/**
	 * Null until onCreate(Activity) runs. getActivity returns null before that.
	 */
	protected Activity activity;

	/**
	 * 获取当前的App或Activity
	 * 
	 * @return {@link Activity}对象
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 保存外部传入的Activity.
	 * 
	 * @param act
	 *            外部传入的Activity
	 */
	public void onCreate(Activity act) {
		// Only stores the reference. An override that skips super.onCreate leaves getActivity
		// returning null.
		activity = act;
	}

	/**
	 * 获取标题栏的背景
	 * 
	 * @return 用于限制背景的View
	 */
	public abstract View getBackground();
	/**
	 * 获取标题栏的标题
	 * 
	 * @return 用于显示标题内容的TextView
	 * @see #setTitle(int)
	 * @see #setTitle(CharSequence)
	 */
	public abstract TextView getTitleView();
	/**
	 * 获取标题栏布局文件的资源Id
	 * 
	 * @return 布局文件资源Id
	 */
	public abstract int getLayout();
	/**
	 * 设置标题字符串内容
	 * 
	 * @param title
	 *            显示的标题内容
	 * @see #getTitleView()
	 */
	public abstract void setTitle(CharSequence title);
	/**
	 * 设置标题字符串内容
	 * 
	 * @param resId
	 *            显示的标题内容
	 * @see #getTitleView()
	 */
	public abstract void setTitle(int resId);
	/**
	 * 设置标题文字的颜色
	 * 
	 * @param titleColor
	 *            字符串的颜色
	 */
	public abstract void setTitleColor(int titleColor);

	/**
	 * 标题栏获取到焦点时触发的事件
	 * 
	 * @param hasFocus
	 *            标题获取到当前焦点
	 */
	public abstract void onWindowFocusChanged(boolean hasFocus);

}
