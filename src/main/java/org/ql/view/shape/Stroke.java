/*
 * Describes one straight edge of a Shape as a start and end point. getPath appends the edge to a
 * shared path, shifting it inward by half the stroke width when it is drawn as a border. Shape's
 * getOval shortens an edge by mutating the points returned from getStart and getStop.
 */
package org.ql.view.shape;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 直线
 */
public class Stroke extends LineSegment {
	/**
	 * 直线类型
	 */
	public enum TYPE {
		left, top, right, bottom
	}
	private TYPE type;			// 直线类型
	private PointF start, stop;		// 起点, 终点;
	public Stroke(TYPE type, PointF start, PointF stop) {
		this.setType(type);
		this.setStart(start);
		this.setStop(stop);
	}
	/**
	 * 设置边线
	 * @param color - 颜色
	 * @param width - 宽度
	 */
	public void setBorder(int color, float width) {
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
	public PointF getStart() {
		return start;
	}
	public void setStart(PointF start) {
		this.start = start;
	}
	public PointF getStop() {
		return stop;
	}
	public void setStop(PointF stop) {
		this.stop = stop;
	}

	/**
	 * 画线
	 * @param border - 是否为边框, 填充类型为false, 边框类型为true
	 * @param path - 合成路径
	 */
	@Override
	public void getPath(boolean border, Path path) {
		// Work on copies so the border shift never moves the stored endpoints that Shape trims and
		// reuses for the fill.
		PointF start = new PointF(this.start.x, this.start.y);
		PointF stop = new PointF(this.stop.x, this.stop.y);
		float halfWidth = this.getWidth() / 2.0f;
		// The shift is inward, so the whole stroke stays within the bitmap. Example: the top edge
		// at y=0 with width 4 is drawn at y=2, covering y=0 to 4.
		if(border && this.isBorder()) {
			if(TYPE.left == type) {						// 左
				start.x += halfWidth;
				stop.x += halfWidth;
			}
			else if(TYPE.top == type) {					// 上
				start.y += halfWidth;
				stop.y += halfWidth;
			}
			else if(TYPE.right == type) {				// 右
				start.x -= halfWidth;
				stop.x -= halfWidth;
			}
			else {									// 下
				start.y -= halfWidth;
				stop.y -= halfWidth;
			}
		}
		// On an empty path, moveTo starts the outline. Otherwise lineTo joins from the last point,
		// which is how drawSolid's chained pieces stay connected.
		if(path.isEmpty()) {
			path.moveTo(start.x, start.y);
		}
		else {
			path.lineTo(start.x, start.y);
		}
		path.lineTo(stop.x, stop.y);
	}
	
}
