package com.pelvovex.android.framework.util.extend.draw;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DensityUtils {
	public static int dipTopx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
