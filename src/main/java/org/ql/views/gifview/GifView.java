package org.ql.views.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 显示gif动画的ImageView：setGifImage 解码本地gif文件并循环播放，setImageBitmap 显示静态图
 */
public class GifView extends ImageView implements GifAction {
	private static final String TAG = "GifView";
	private static final int MIN_DELAY = 20;	// 帧间隔下限(ms)

	private GifDecoder decoder;
	private int frameIndex;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			GifDecoder d = decoder;
			if (d == null || d.getFrameCount() == 0) {
				return;
			}
			frameIndex = (frameIndex + 1) % d.getFrameCount();
			if (frameIndex == 0) {
				loopEnd();
			}
			showFrame(d);
			handler.postDelayed(this, Math.max(MIN_DELAY, d.getDelay(frameIndex)));
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示本地gif文件
	 * @param path - 文件路径（可带 file:// 前缀）
	 */
	public void setGifImage(String path) {
		stopGif();
		if (path == null) {
			return;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		try {
			decoder = new GifDecoder(new BufferedInputStream(new FileInputStream(path), 16 * 1024), this);
			decoder.start();
		} catch (IOException e) {
			Log.e(TAG, "gif打开失败: " + path);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		stopGif();
		super.setImageBitmap(bm);
	}

	/**
	 * 停止播放并释放解码的帧
	 */
	public void destroy() {
		stopGif();
	}

	private void stopGif() {
		handler.removeCallbacks(nextFrame);
		if (decoder != null) {
			GifDecoder d = decoder;
			decoder = null;
			setImageDrawable(null);
			d.free();
		}
		frameIndex = 0;
	}

	private void showFrame(GifDecoder d) {
		Bitmap frame = d.getFrame(frameIndex);
		if (frame != null && !frame.isRecycled()) {
			super.setImageBitmap(frame);
		}
	}

	/**
	 * 解码线程回调，切回主线程显示
	 */
	@Override
	public void parseReturn(final int flag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GifDecoder d = decoder;
				if (d == null) {
					return;
				}
				if (flag == RETURN_FIRST) {
					frameIndex = 0;
					showFrame(d);
				} else if (flag == RETURN_FINISH) {
					frameIndex = 0;
					showFrame(d);
					if (d.getFrameCount() > 1 && getWindowToken() != null) {
						handler.removeCallbacks(nextFrame);
						handler.postDelayed(nextFrame, Math.max(MIN_DELAY, d.getDelay(0)));
					}
				} else if (flag == RETURN_ERROR) {
					Log.e(TAG, "gif解码失败");
				}
			}
		});
	}

	@Override
	public void loopEnd() {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(nextFrame);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (decoder != null && decoder.getFrameCount() > 1) {
			handler.removeCallbacks(nextFrame);
			handler.postDelayed(nextFrame, Math.max(MIN_DELAY, decoder.getDelay(frameIndex)));
		}
	}
}
