/*
 * ScrollView that stops intercepting touches while any registered HorizontalListView reports it is
 * scrolling, or while a move inside the visible QLListView is allowed by that list's state, so the
 * child scrolls instead. Scroll offset changes are also forwarded to an optional
 * ScrollViewListener. The child views must be registered through addHorizontalListView and
 * setListView before these checks apply.
 */
package org.ql.views.horizontallistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class QLScrollView extends ScrollView {
    /**
     * Checked in insertion order on every intercepted event; the first one that is scrolling ends
     * the check.
     */
    private List<HorizontalListView> horizontalListViews = new ArrayList<HorizontalListView>();
    private ScrollViewListener scrollViewListener;
    private QLListView listView;
    /**
     * Local y of the last ACTION_DOWN inside the list, compared against later ACTION_MOVE
     * positions.
     */
    private float oldY;

    public QLScrollView(Context context) {
        super(context);
    }

    public QLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加冲突的分页滑动控件
     * @param horizontalListView
     */
    public void addHorizontalListView(final HorizontalListView horizontalListView) {
        horizontalListViews.add(horizontalListView);
    }

    /**
     * 设置冲突的ListView控件
     * @param listView
     */
    public void setListView(final QLListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (int i = 0; i < horizontalListViews.size(); i++) {
            if (horizontalListViews.get(i).isScrolling()) {
                return false;
            }
        }
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            // The touch is in this view's coordinates, so the view's screen offset is added before
            // comparing with the list's screen rectangle, e.g. view at (0,200) and touch (50,30)
            // gives (50,230).
            int[] scrollVLocation = new int[2];
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            this.getLocationOnScreen(scrollVLocation);
            x += scrollVLocation[0];
            y += scrollVLocation[1];

            int[] listVLocation = new int[2];
            listView.getLocationOnScreen(listVLocation);
            Rect rect = new Rect(listVLocation[0], listVLocation[1], listVLocation[0] + listView.getWidth(), listVLocation[1] + listView.getHeight());
            if (rect.contains(x, y)) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Finger moving up at TOP, down at DOWN, or any move at MIDDLE passes to
                        // the list, e.g. oldY 300 and y 280 at TOP gives -20. Setting MIDDLE makes
                        // later moves skip the direction test.
                        if ((QLListView.TOP == listView.getState() && ev.getY() - oldY < 0)
                                || (QLListView.DOWN == listView.getState() && ev.getY() - oldY > 0)
                                || QLListView.MIDDLE == listView.getState()) {
                            listView.setState(QLListView.MIDDLE);
                            return false;
                        }
                        break;
                }
            }
        }
        // Falls back to normal ScrollView interception outside the list or when the state forbids
        // the move.
        return super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置Scroll监听事件
     * @param scrollViewListener
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The listener runs after the base class has handled the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Scroll监听接口
     */
    public interface ScrollViewListener {
        void onScrollChanged(QLScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
// class QLScrollView
