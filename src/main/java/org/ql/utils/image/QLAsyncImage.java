/*
 * Loads images for a screen: memory cache first, then a local file or a disk-cached download, then
 * decoding with optional resizing and rounded corners. A memory hit calls back at once on the
 * caller's thread. A miss runs fetch and decode on a shared three-thread pool and posts the result
 * to the main thread. loadImage honors cache-only mode; load does not, and it returns GIF files as
 * a local path without decoding them.
 */
package org.ql.utils.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.ql.utils.debug.QLLog;

/**
 * 异步图片加载: 先查内存, 再查磁盘缓存(&lt;sdcard&gt;/&lt;包名&gt;/cache/image), 最后从网络下载; 本地路径直接解码
 * (视频文件取缩略图). 磁盘与网络在后台线程进行, 回调在UI线程; 内存命中时立即回调并返回图片.
 */
public class QLAsyncImage {
	private static final String TAG = "QLAsyncImage";
	/** 只从内存缓存取图(列表滚动中). */
	public static final int LOAD_CACHE_ONLY = 3;
	/** 内存, 磁盘, 网络依次查找(默认). */
	public static final int LOAD_ALL = 2;

	public interface ImageCallback {
		/**
		 * @param imageUrl 请求的地址; load()遇到GIF时bitmap为null, imageUrl为GIF的本地文件路径
		 */
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Shared by every instance; daemon threads do not keep the process alive.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "QLAsyncImage");
			t.setDaemon(true);
			return t;
		}
	});

	private final Activity activity;
	private final int width, height;
	private final float roundPx;
	private int sampleSize = 1;
	private int loadType = LOAD_ALL;
	/**
	 * Each instance has its own cache, limited to a sixteenth of the maximum heap in bytes.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Size in bytes; for example, a 100 by 100 ARGB_8888 bitmap has 400 bytes per row,
			// times 100 rows gives 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public QLAsyncImage(Activity activity) {
		this(activity, 0, 0, 0f);
	}

	/** @param sampleSize 解码时的缩小倍数 */
	public QLAsyncImage(Activity activity, int sampleSize) {
		this(activity, 0, 0, 0f);
		setSampleSize(sampleSize);
	}

	/** 图片缩放到width x height(不大于1时保持原尺寸). */
	public QLAsyncImage(Activity activity, int width, int height) {
		this(activity, width, height, 0f);
	}

	/** 缩放并切圆角, 见QLImageUtil.zoomBitmap. */
	public QLAsyncImage(Activity activity, int width, int height, float roundPx) {
		this.activity = activity;
		// Values of 1 or less become 0, which decode treats as no resize.
		this.width = width > 1 ? width : 0;
		this.height = height > 1 ? height : 0;
		this.roundPx = roundPx;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = Math.max(1, sampleSize);
	}

	/** LOAD_CACHE_ONLY(3)或LOAD_ALL(2). */
	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	/** 清空内存缓存. */
	public void release() {
		memory.evictAll();
	}

	/**
	 * 加载图片. 内存中已有时立即回调并返回它, 否则返回null, 加载完成后在UI线程回调(失败时bitmap为null).
	 */
	public Bitmap loadImage(final String url, final ImageCallback callback) {
		if (url == null || url.length() == 0)
			return null;
		Bitmap bmp = memory.get(url);
		if (bmp != null) {
			if (callback != null)
				callback.imageLoaded(bmp, url);
			return bmp;
		}
		// A miss in cache-only mode returns null and never calls back.
		if (loadType == LOAD_CACHE_ONLY)
			return null;
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = decode(url, fetch(url));
				// Failed loads are not cached, so a later call tries again; the callback still
				// receives a null bitmap.
				if (b != null)
					memory.put(url, b);
				post(callback, b, url);
			}
		});
		return null;
	}

	/**
	 * 与loadImage相同, 但GIF图片不解码: 回调的bitmap为null, imageUrl为GIF文件的本地路径.
	 */
	public void load(final String url, final ImageCallback callback) {
		if (url == null || url.length() == 0)
			return;
		Bitmap bmp = memory.get(url);
		if (bmp != null) {
			if (callback != null)
				callback.imageLoaded(bmp, url);
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				File f = fetch(url);
				// GIF files skip decoding and memory caching, and the callback receives the local
				// file path instead of the URL.
				if (f != null && isGif(f)) {
					post(callback, null, f.getAbsolutePath());
					return;
				}
				Bitmap b = decode(url, f);
				if (b != null)
					memory.put(url, b);
				post(callback, b, url);
			}
		});
	}

	private void post(final ImageCallback callback, final Bitmap bmp, final String url) {
		if (callback == null)
			return;
		// A Handler on the main looper makes the callback run on the UI thread, whichever worker
		// thread finished.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.imageLoaded(bmp, url);
			}
		});
	}

	private static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/** 本地文件, 或下载到磁盘缓存后的文件; 失败时为null. */
	private File fetch(String url) {
		if (!isRemote(url)) {
			File f = new File(url.startsWith("file://") ? url.substring(7) : url);
			return f.isFile() ? f : null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/cache/image");
		// The cache file is named by the MD5 of the URL, so the same URL always maps to the same
		// file.
		File f = new File(dir, md5(url));
		// A non-empty cached file is reused without any network request.
		if (f.isFile() && f.length() > 0)
			return f;
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Any status outside 200 to 299 counts as a failure.
			if (conn.getResponseCode() / 100 != 2)
				return null;
			// The download goes to a temporary file that is renamed at the end. A partly
			// downloaded file therefore never appears under the final name, where the check above
			// would reuse it.
			File tmp = new File(dir, f.getName() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(f) ? f : null;
		} catch (IOException e) {
			QLLog.e(TAG, "下载失败 " + url + " : " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private Bitmap decode(String url, File f) {
		if (f == null)
			return null;
		Bitmap bmp;
		String lower = f.getName().toLowerCase();
		// Video thumbnails are taken only for local files. Downloaded files are named by hash
		// without an extension, so they always go through BitmapFactory.
		if (!isRemote(url) && (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".avi")
				|| lower.endsWith(".mkv") || lower.endsWith(".flv") || lower.endsWith(".mov") || lower.endsWith(".rmvb"))) {
			bmp = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
		}
		// Resizing runs when any of width, height or corner radius is set.
		if (bmp != null && (width > 0 || height > 0 || roundPx > 0))
			bmp = new QLImageUtil().zoomBitmap(activity, bmp, width, height, roundPx);
		return bmp;
	}

	private static boolean isGif(File f) {
		byte[] head = new byte[4];
		try {
			InputStream in = new FileInputStream(f);
			try {
				// GIF files start with the bytes "GIF8" (GIF87a or GIF89a); a file shorter than
				// four bytes is not treated as a GIF.
				return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// %032x pads with leading zeros, so the name is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the decimal hash code serves as the name.
			return String.valueOf(s.hashCode());
		}
	}
}
