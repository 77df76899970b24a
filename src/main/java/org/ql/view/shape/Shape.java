/*
 * Draws a rectangle, optionally filled, bordered and with rounded corners, into an ARGB_4444
 * bitmap. Four Stroke edges start as the full bitmap sides, running clockwise. addCorners calls
 * getOval, which trims the two neighbouring edges and stores a Corners arc. draw() first fills one
 * path chained clockwise through the edges and corners, then strokes each bordered segment on its
 * own. Corners must be added before draw. Calling draw again paints onto the same bitmap without
 * clearing it.
 */
package org.ql.view.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 画形状
 */
public class Shape {
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	/**
	 * Shared by drawSolid and drawBorder; each of them resets it before building.
	 */
	private Path path;
	private int solidColor;
	private boolean solidSet;
	/**
	 * Always holds all four edge types after initStroke, so lookups by a Stroke.TYPE find an
	 * entry.
	 */
	private Map<Stroke.TYPE, Stroke> strokes;		// 直线
	private Map<Corners.TYPE, Corners> corners;		// 拐角
	public Shape() {
		bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
		this.init();
	}
	public Shape(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		this.init();
	}	
	public Shape(View view) {
		// Size comes from the view's layout; createBitmap rejects a zero width or height, so call
		// this after the view has been measured.
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
		this.init();
	}
	/**
	 * 初始化
	 */
	private void init() {
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setAntiAlias(true);
		path = new Path();
		strokes = new HashMap<Stroke.TYPE, Stroke>(4);
		corners = new HashMap<Corners.TYPE, Corners>(4);
		this.initStroke();
		// No fill until setSolidColor is called; any color, including opaque white, is then filled.
		solidColor = -1;
		solidSet = false;
		
	}
	/**
	 * 设置填充色
	 * @param color - 颜色
	 */
	public void setSolidColor(int color) {
		solidColor = color;
		solidSet = true;
	}
	/**
	 * 初始化直线
	 */
	private void initStroke() {
		this.addStroke(Stroke.TYPE.left);
		this.addStroke(Stroke.TYPE.top);
		this.addStroke(Stroke.TYPE.right);
		this.addStroke(Stroke.TYPE.bottom);
	}
	/**
	 * 加直线
	 * @param type - 直线类型
	 */
	private void addStroke(Stroke.TYPE type) {
		// Edges run clockwise: left goes bottom to top, top goes left to right, right goes top to
		// bottom, bottom goes right to left. For a 50x50 bitmap, left runs from (0,50) to (0,0).
		PointF start = new PointF();
		PointF stop = new PointF();
		// 左
		if(Stroke.TYPE.left == type) {
			start.x = 0;
			start.y = bitmap.getHeight();
			stop.x = 0;
			stop.y = 0;
		}
		// 上
		else if(Stroke.TYPE.top == type) {
			start.x = 0;
			start.y = 0;
			stop.x = bitmap.getWidth();
			stop.y = 0;
		}
		// 右
		else if(Stroke.TYPE.right == type) {
			start.x = bitmap.getWidth();
			start.y = 0;
			stop.x = bitmap.getWidth();
			stop.y = bitmap.getHeight();
		}
		else {		// 下
			start.x = bitmap.getWidth();
			start.y = bitmap.getHeight();
			stop.x = 0;
			stop.y = bitmap.getHeight();
		}
		strokes.put(type, new Stroke(type, start, stop));
	}
	/**
	 * 设置直线边线颜色
	 * @param type - 直线类型
	 * @param color - 颜色
	 * @param width - 宽度
	 */
	public void addStroke(Stroke.TYPE type, int color, float width) {
		// Only changes an existing edge's border settings; its geometry is left as initStroke and
		// getOval set it.
		strokes.get(type).setBorder(color, width);
	}
	/**
	 * 加拐角
	 * @param type - 拐角类型
	 * @param radius - 半径
	 */
	public int addCorners(Corners.TYPE type, float radius) {
		// The radius is limited to half the larger side, using integer division. For 50x50 the
		// limit is 25: radius 25 is accepted and 25.5 returns -1 without changing anything.
		if(radius > (Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2)) return -1;
		// getOval trims the edges before the corner is stored. Adding the same type again replaces
		// the entry and trims the edges to the new radius.
		corners.put(type, new Corners(type, this.getOval(type, radius)));
		return 0;
	}
	/**
	 * 得到拐角所在矩形, 并调整相邻直线
	 * @param type - 拐角类型
	 * @param radius - 半径
	 * @return 矩形
	 */
	private RectF getOval(Corners.TYPE type, float radius) {
		RectF rect = null;
		// The corner's square has side 2r and sits in the matching bitmap corner. The two adjacent
		// edges end r away from that corner, where the arc begins or ends. Example: top-left with
		// r=10 gives rect (0,0,20,20), left stop y=10 and top start x=10.
		float length = radius * 2;
		// 左上角
		if(Corners.TYPE.topLeftRadius == type) {
			rect = new RectF(0, 0, length, length);
			// This writes into the PointF the Stroke holds, so the edge itself is shortened.
			strokes.get(Stroke.TYPE.left).getStop().y = radius;		// 调整左直线（调整高度）
			strokes.get(Stroke.TYPE.top).getStart().x = radius;	// 调整上直线（调整位置）
		}
		// 右上角
		else if(Corners.TYPE.topRightRadius == type){
			rect = new RectF(bitmap.getWidth() - length, 0, bitmap.getWidth(), length);
			strokes.get(Stroke.TYPE.top).getStop().x = bitmap.getWidth() - radius;		// 调整上直线
			strokes.get(Stroke.TYPE.right).getStart().y = radius;							// 调整右直线
		}
		// 右下角
		else if(Corners.TYPE.bottomRightRadius == type) {
			rect = new RectF(bitmap.getWidth() - length, bitmap.getHeight() - length, bitmap.getWidth(), bitmap.getHeight());
			strokes.get(Stroke.TYPE.right).getStop().y = bitmap.getHeight() - radius;		// 调整右直线
			strokes.get(Stroke.TYPE.bottom).getStart().x = bitmap.getWidth() - radius;		// 调整下直线
		}
		// 左下角
		else {
			rect = new RectF(0, bitmap.getHeight() - length, length, bitmap.getHeight());
			strokes.get(Stroke.TYPE.bottom).getStop().x = radius;		// 调整下直线
			strokes.get(Stroke.TYPE.left).getStart().y = bitmap.getHeight() - radius;		// 调整左直线
		}
		return rect;
	}
	/**
	 * 加拐角
	 * @param type - 拐角类型
	 * @param radius - 半径
	 */
	public int addCorners(Corners.TYPE type, float radius, int color, float width) {
		if(radius > (Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2)) return -1;
		corners.put(type, new Corners(type, this.getOval(type, radius), color, width));
		return 0;
	}
	/**
	 * 画实心
	 */
	private void drawSolid() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(solidColor);
		path.reset();
		// Appended in clockwise travel order (left, top-left, top, top-right, and so on) so the
		// line joins link the pieces into one outline. Passing false uses the geometry without the
		// border inset.
		strokes.get(Stroke.TYPE.left).getPath(false, path);
		// 左上
		if(corners.containsKey(Corners.TYPE.topLeftRadius)) {
			corners.get(Corners.TYPE.topLeftRadius).getPath(false, path);
		}
		strokes.get(Stroke.TYPE.top).getPath(false, path);
		// 右上
		if(corners.containsKey(Corners.TYPE.topRightRadius)) {
			corners.get(Corners.TYPE.topRightRadius).getPath(false, path);
		}
		strokes.get(Stroke.TYPE.right).getPath(false, path);
		// 右下
		if(corners.containsKey(Corners.TYPE.bottomRightRadius)) {
			corners.get(Corners.TYPE.bottomRightRadius).getPath(false, path);
		}
		strokes.get(Stroke.TYPE.bottom).getPath(false, path);
		// 左下
		if(corners.containsKey(Corners.TYPE.bottomLeftRadius)) {
			corners.get(Corners.TYPE.bottomLeftRadius).getPath(false, path);
		}
		canvas.drawPath(path, paint);
	}
	/**
	 * 画直线或拐角
	 */
	private void drawBorder(){
		paint.setStyle(Paint.Style.STROKE);
		// Each bordered segment is drawn as a separate path with its own color and width. Where
		// segments overlap, whichever one the HashMap iteration reaches later paints on top.
		Iterator<Map.Entry<Stroke.TYPE, Stroke>> entrys1 = strokes.entrySet().iterator();
		Map.Entry<Stroke.TYPE, Stroke> entry1;
		while(entrys1.hasNext()) {
			entry1 = entrys1.next();
			if(entry1.getValue().isBorder()) {
				this.drawBorder(entry1.getValue());
			}
		}
		Iterator<Map.Entry<Corners.TYPE, Corners>> entrys2 = corners.entrySet().iterator();
		Map.Entry<Corners.TYPE, Corners> entry2;
		while(entrys2.hasNext()) {
			entry2 = entrys2.next();
			if(entry2.getValue().isBorder()) {
				this.drawBorder(entry2.getValue());
			}
		}
	}
	/**
	 * 画边
	 * @param lineSegment - 线段
	 */
	private void drawBorder(LineSegment lineSegment) {
		paint.setColor(lineSegment.getColor());
		paint.setStrokeWidth(lineSegment.getWidth());
		// Reset so that only this segment is stroked. Passing true to getPath applies the
		// half-width inset.
		path.reset();
		if(lineSegment instanceof Stroke) {
			((Stroke)lineSegment).getPath(true, path);
		}
		else if(lineSegment instanceof Corners) {
			((Corners)lineSegment).getPath(true, path);
		}
		canvas.drawPath(path, paint);
	}
	/**
	 * 画
	 */
	public Bitmap draw() {
		// Fill is drawn first so borders paint over its edge.
		if(solidSet) {
			this.drawSolid();
		}
		this.drawBorder();
		return bitmap;
	}
	/**
	 * 取得位图
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	/**
	 * 重置
	 */
	public void reset() {
		// Creates a blank bitmap of the same size and puts every edge back to full length. Paint
		// settings and the fill color are kept.
		bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		canvas = new Canvas(bitmap);
		strokes.clear();
		corners.clear();
		this.initStroke();
	}
	
	
}
