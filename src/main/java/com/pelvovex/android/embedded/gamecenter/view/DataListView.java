/*
 * A ListView measured against a height limit far larger than any screen, so it grows to the total
 * height of its rows and lets an enclosing ScrollView do the scrolling.
 */
package com.pelvovex.android.embedded.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表：按全部行的高度展开，自身不滚动。
 */
public class DataListView extends ListView {

	public DataListView(Context context) {
		super(context);
	}

	public DataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
		// fit the remaining 30 bits. Under AT_MOST, ListView measures its rows up to that height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
