package org.ql.view.shape;

import android.graphics.Path;

/**
 * 线段（直线与拐角的公共部分）
 */
public abstract class LineSegment {
	private int color;			// 颜色
	private float width;		// 宽度
	private boolean border;		// 是否画边框

	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public boolean isBorder() {
		return border;
	}
	public void setBorder(boolean border) {
		this.border = border;
	}
	/**
	 * 取得路径
	 * @param border - 是否为边框
	 * @param path - 合成路径
	 */
	public abstract void getPath(boolean border, Path path);
}
