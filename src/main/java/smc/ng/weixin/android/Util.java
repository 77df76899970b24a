/*
 * Turns a bitmap into a scaled JPEG byte array for use as a sharing thumbnail.
 */
package smc.ng.weixin.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享的缩略图工具.
 */
public class Util {

	/**
	 * 把图片缩放到width x height后压缩为JPEG.
	 * 
	 * @param recycle 为true时回收原图
	 */
	public static byte[] getBitmapBytes(Bitmap bmp, boolean recycle, int width, int height) {
		// Sizes below 1 are raised to 1, because a bitmap needs positive dimensions; filtering
		// smooths the scaling.
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, width), Math.max(1, height), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// createScaledBitmap can return the source itself when the size already matches, so only a
		// distinct copy is recycled here.
		if (scaled != bmp)
			scaled.recycle();
		if (recycle)
			bmp.recycle();
		return out.toByteArray();
	}
}
