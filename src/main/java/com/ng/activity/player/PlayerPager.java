/*
 * Lets embedded web pages keep their horizontal swipes: canScroll reports any WebView child as
 * scrollable, so the pager does not turn drags over it into page changes.
 */
package com.ng.activity.player;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 控制页面的滑动　　express ：web的滑动事件拦截
 * 
 */
public class PlayerPager extends ViewPager {

  public PlayerPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  protected boolean canScroll(View arg0, boolean arg1, int arg2, int arg3, int arg4) {
    if (arg0 instanceof WebView)
      return true;
    return super.canScroll(arg0, arg1, arg2, arg3, arg4);
  }

}
