/*
 * Shows toasts and does nothing when the context is null; the second form also sets duration,
 * gravity and pixel offsets.
 */
package org.ql.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具.
 */
public class QLToastUtils {

	public static void showToast(Context ctx, String msg) {
		if (ctx == null)
			return;
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public static void showToast(Context ctx, int duration, String msg, int gravity, int xOffset, int yOffset) {
		if (ctx == null)
			return;
		Toast t = Toast.makeText(ctx, msg, duration);
		// Gravity takes android.view.Gravity flags, and the offsets shift the toast from that
		// position.
		t.setGravity(gravity, xOffset, yOffset);
		t.show();
	}
}
