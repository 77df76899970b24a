package com.pelvovex.android.framework.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelvovex.android.framework.util.cache.JPFileCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：先查内存缓存，再在后台查磁盘缓存，没有就下载并存入缓存，最后在 UI 线程回调。
 */
public class JPBitmapCacheWork {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private JPDownloadBitmapHandler processDataHandler;
	private JPBitmapCallBackHanlder callBackHandler;
	private JPFileCache fileCache;

	public JPBitmapCacheWork(Context context) {
	}

	public void setProcessDataHandler(JPDownloadBitmapHandler handler) {
		this.processDataHandler = handler;
	}

	public void setCallBackHandler(JPBitmapCallBackHanlder handler) {
		this.callBackHandler = handler;
	}

	public void setFileCache(JPFileCache fileCache) {
		this.fileCache = fileCache;
	}

	public void loadFormCache(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(url);
		Bitmap bitmap = fileCache == null ? null : fileCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			callBackHandler.onSuccess(imageView, bitmap);
			return;
		}
		callBackHandler.onStart(imageView);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = fileCache == null ? null : fileCache.getBitmapFromDiskCache(url);
				if (b == null && processDataHandler != null) {
					b = processDataHandler.processBitmap(url);
					if (b != null && fileCache != null) {
						fileCache.addBitmapToCache(url, b);
					}
				}
				final Bitmap result = b;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && url.equals(imageView.getTag())) {
							callBackHandler.onSuccess(imageView, result);
						}
					}
				});
			}
		});
	}
}
