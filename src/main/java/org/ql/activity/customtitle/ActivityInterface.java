package org.ql.activity.customtitle;

/**
 * setScreen takes the constants from Screen. Other values are ignored by the implementations in
 * this package.
 */
public interface ActivityInterface {
	/** 获取Res对象. */
	public Res getRes();

	/**
	 * 全局设置界面, 支持多种操作.
	 * 
	 * @param features
	 *            包括标题风格, 输入法模式, 横竖屏方向等.
	 */
	public void setScreen(int... features);
}
