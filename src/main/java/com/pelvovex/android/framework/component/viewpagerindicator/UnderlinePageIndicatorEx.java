package com.pelvovex.android.framework.component.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下划线指示器：在当前页对应的位置画一条线。setViewPager 只记下 ViewPager，不占用它的页面监听，
 * 页面变化由 TabPageIndicator 转过来。
 */
public class UnderlinePageIndicatorEx extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private boolean mFades = true;
	private boolean mRoundRect;
	private int mCurrentPage;
	private float mPositionOffset;

	public UnderlinePageIndicatorEx(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF33B5E5);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setFades(boolean fades) {
		mFades = fades;
		invalidate();
	}

	public void setSelectedColor(int selectedColor) {
		mPaint.setColor(selectedColor);
		invalidate();
	}

	public void setRoundRect(boolean roundRect) {
		mRoundRect = roundRect;
		invalidate();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		RectF rect = new RectF(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom());
		if (mRoundRect) {
			float r = rect.height() / 2;
			canvas.drawRoundRect(rect, r, r, mPaint);
		} else {
			canvas.drawRect(rect, mPaint);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPositionOffset = 0;
		invalidate();
	}
}
