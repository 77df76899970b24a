/*
 * Describes one rounded corner as a quarter-circle arc inside a bounding square. getPath appends
 * that arc to a path that Shape builds in clockwise order.
 */
package org.ql.view.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 拐角
 */
public class Corners extends LineSegment {
	/**
	 * 拐角类型
	 */
	public enum TYPE {
			topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius; 
	}
	private TYPE type;
	private RectF rect;
	public Corners(TYPE type, RectF rect) {
		this.setType(type);
		this.setRect(rect);
	}
	public Corners(TYPE type, RectF rect, int color, float width) {
		this(type, rect);
		this.setColor(color);
		this.setWidth(width);
		this.setBorder(true);
	}
	public TYPE getType() {
		return type;
	}
	public void setType(TYPE type) {
		this.type = type;
	}
	public RectF getRect() {
		return rect;
	}
	public void setRect(RectF rect) {
		this.rect = rect;
	}
	/**
 	 * 画弧
	 * @param border - 是否为边框
	 * @param path - 路径
	 */
	@Override
	public void getPath(boolean border, Path path) {
		// Copy the rectangle so the border inset never shrinks the stored square. Repeated draws
		// then start from the same geometry.
		RectF rect = new RectF(this.rect);
		float halfWidth = this.getWidth() / 2.0f;
		if(border && this.isBorder()) {
			// Inset each side by half the stroke width so the stroke stays inside the square.
			// Example: rect (0,0,20,20) with width 4 becomes (2,2,18,18).
			rect.set(rect.left + halfWidth, rect.top + halfWidth, rect.right - halfWidth, rect.bottom - halfWidth);
		}
		// 画弧
		if(TYPE.topLeftRadius == type) {				// 左上角
			// Angles are measured clockwise from 3 o'clock, so each sweep covers one quarter. Here
			// forceMoveTo is true, so this arc starts a new contour; the other corners join from
			// the previous point with a line.
			path.arcTo(rect, 180.0f, 90.0f, true);
		}
		else if(TYPE.topRightRadius == type) {			// 右上角
			path.arcTo(rect, 270.0f, 90.0f, false);
		}
		else if(TYPE.bottomRightRadius == type) {		// 右下角
			path.arcTo(rect, 0.0f, 90.0f, false);
		}
		else {											// 左下角
			path.arcTo(rect, 90.0f, 90.0f, false);
		}
	}
	
}
