/*
 * Applies the app_dialog style and layout; the dialog can be cancelled by default, but never by
 * touching outside it.
 */
package com.ng.util;

import android.app.Dialog;
import android.content.Context;

import smc.ng.ydtv.a.R;

/**
 * 加载中对话框.
 */
public class AppDialog extends Dialog {

	public AppDialog(Context context) {
		this(context, true);
	}

	public AppDialog(Context context, boolean cancelable) {
		super(context, R.style.app_dialog);
		setContentView(R.layout.app_dialog);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}
}
