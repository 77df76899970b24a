package org.ql.utils.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片处理.
 */
public class QLImageUtil {

	/**
	 * 缩放到w x h(不大于0时保持原尺寸)并把四角切成半径roundPx的圆角.
	 */
	public Bitmap zoomBitmap(Activity activity, Bitmap bitmap, int w, int h, float roundPx) {
		if (bitmap == null)
			return null;
		int width = w > 0 ? w : bitmap.getWidth();
		int height = h > 0 ? h : bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height),
				paint);
		return out;
	}
}
