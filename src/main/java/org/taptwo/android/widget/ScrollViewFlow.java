/*
 * A refresh scroll view that stops taking over touch gestures while an attached ViewFlow reports
 * it is scrolling, so sideways paging inside it keeps its touches.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.ql.views.scrollview.RefreshScrollView;

/**
 * 实现支持View滑动效果
 */
public class ScrollViewFlow extends RefreshScrollView {

	private ViewFlow viewFlow;
	
	public ScrollViewFlow(Context context) {
		super(context);
	}

	public ScrollViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setViewFlow(ViewFlow view)
	{
		this.viewFlow = view;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		
		if(viewFlow != null && viewFlow.isScroll())
		{
			// Returning false leaves the event with the child; with no ViewFlow set, interception
			// always follows the parent class.
			return false;
		}
		
		else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}

}
