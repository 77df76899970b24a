/*
 * Holds a single Activity reference, fixed at construction, and returns it on request.
 */
package org.ql.activity.customtitle;

import android.app.Activity;

/**
 * 界面资源的持有者, 每个Activity一个.
 */
public class Res {
	private final Activity activity;

	public Res(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
