package com.pelvovex.android.framework.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 图片加载回调：加载中显示占位图，成功后显示图片。
 */
public class JPBitmapCallBackHanlder {
	private Bitmap loadingBitmap;

	public void setLoadingImage(Context context, int resId) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public void onStart(ImageView imageView) {
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
	}

	public void onSuccess(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
