/*
 * ListView that carries an int state which QLScrollView reads and updates to decide whether a
 * vertical move over the list goes to the list; its touch overrides only delegate to ListView.
 */
package org.ql.views.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 自定义ListView：
 * 功能：当滑动手势初始在ListView上则其上下滑动到顶部与底部依旧可以滑动ListView，滑动到ListView底部在响应ScrollView的滑动
 */
public class QLListView extends ListView {
    public static final int TOP = 1;
    public static final int MIDDLE = 2;
    public static final int DOWN = 3;

    /**
     * Starts at 0, which matches none of TOP, MIDDLE or DOWN, so until it is set QLScrollView
     * never hands moves to the list.
     */
    private int state;

    public QLListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
// class QLListView
