package org.ql.views.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 多点触控缩放的图片：双指缩放、放大后拖动、双击放大/还原；
 * 放大后拖到图片边缘前不让外层 ViewPager 翻页
 */
public class QLMutilTouchImageView extends ImageView {
	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private final Matrix baseMatrix = new Matrix();		// 适应视图的基础矩阵
	private final Matrix suppMatrix = new Matrix();		// 用户缩放/拖动
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private Bitmap bitmap;
	private boolean zoomable;
	private ViewPager scrollParent;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float lastTouchX;

	public QLMutilTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public QLMutilTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1.0f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					center();
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScale() > 1.0f ? 1.0f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}
		});
	}

	/**
	 * 设置外层ViewPager：放大时拖动先移动图片
	 */
	public void setScrollParent(ViewPager scrollParent) {
		this.scrollParent = scrollParent;
	}

	/**
	 * 设置图片并重新按视图大小居中适配
	 * @param bitmap - 图片
	 * @param resetSupp - 是否清除用户的缩放与拖动
	 * @param zoomable - 是否允许缩放（占位图为false）
	 */
	public void setImageRotateBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean zoomable) {
		this.bitmap = bitmap;
		this.zoomable = zoomable;
		super.setImageBitmap(bitmap);
		if (resetSupp || !zoomable) {
			suppMatrix.reset();
		}
		setupBaseMatrix();
		applyMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && bitmap != null) {
			setupBaseMatrix();
			center();
			applyMatrix();
		}
	}

	private void setupBaseMatrix() {
		baseMatrix.reset();
		float viewWidth = getWidth(), viewHeight = getHeight();
		if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		if (!zoomable) {
			// 占位图不放大
			scale = Math.min(scale, 1.0f);
		}
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		if (!zoomable || bitmap == null) {
			return;
		}
		scale = Math.max(1.0f, Math.min(scale, MAX_SCALE));
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, focusX, focusY);
		center();
		applyMatrix();
	}

	private RectF getDisplayRect() {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * 图片小于视图时居中，大于视图时不留空边
	 */
	private void center() {
		if (bitmap == null) {
			return;
		}
		RectF rect = getDisplayRect();
		float deltaX = 0, deltaY = 0;
		int viewWidth = getWidth(), viewHeight = getHeight();
		if (rect.height() < viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	private void applyMatrix() {
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null || !zoomable) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		if (scrollParent != null) {
			// 放大后图片在拖动方向还有内容，或正在双指缩放时，不让ViewPager翻页
			boolean keep = event.getPointerCount() > 1 || scaleDetector.isInProgress();
			if (!keep && getScale() > 1.0f) {
				RectF rect = getDisplayRect();
				float dx = event.getX() - lastTouchX;
				keep = event.getAction() == MotionEvent.ACTION_DOWN
						|| (dx >= 0 && rect.left < -1) || (dx <= 0 && rect.right > getWidth() + 1);
			}
			scrollParent.requestDisallowInterceptTouchEvent(keep);
		}
		lastTouchX = event.getX();
		return true;
	}
}
