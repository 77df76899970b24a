/*
 * Process-wide cache of images decoded from file paths. It holds them by soft references so the
 * collector can reclaim them under memory pressure; a cleared or recycled entry is decoded again.
 */
package org.ql.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地图片的内存缓存(软引用).
 */
public class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public static BitmapCache getInstance() {
		return instance;
	}

	/**
	 * 读取SD卡上的图片, 按sampleSize缩小(不大于1时为原尺寸). 文件不存在或无法解码时为null.
	 */
	public synchronized Bitmap getSdCardImage(Context context, String path, int sampleSize) {
		if (path == null)
			return null;
		// The sample size is part of the key, so "/sdcard/a.jpg#2" and "/sdcard/a.jpg#1" are
		// cached separately.
		String key = path + "#" + sampleSize;
		SoftReference<Bitmap> ref = cache.get(key);
		Bitmap bmp = ref == null ? null : ref.get();
		if (bmp == null || bmp.isRecycled()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Example: 4 decodes at a quarter of the width and height; 0 and negative values
			// become 1.
			opts.inSampleSize = Math.max(1, sampleSize);
			bmp = BitmapFactory.decodeFile(path, opts);
			if (bmp != null)
				cache.put(key, new SoftReference<Bitmap>(bmp));
		}
		return bmp;
	}
}
