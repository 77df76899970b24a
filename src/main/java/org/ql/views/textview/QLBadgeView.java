/*
 * Styles a TextView as a small badge as soon as it is built: both constructors run init, which
 * sets the badge background drawable, white centred 11sp text, and horizontal padding of 4dp.
 */
package org.ql.views.textview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.ql.bundle.R;

/**
 * 角标：红底白字的小圆角文本
 */
public class QLBadgeView extends TextView {

	public QLBadgeView(Context context) {
		super(context);
		init();
	}

	public QLBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.ql_badge_ifaux);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// The 4dp value is converted for the screen density and the cast drops any fraction; at
		// density 2.0 the padding is 8 pixels on each side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);
	}
}
