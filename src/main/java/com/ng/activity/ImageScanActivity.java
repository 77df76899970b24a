/*
 * Full-screen viewer for one remote picture. It reads the URL and title extras, loads the bitmap
 * through QLAsyncImage and puts it into a zoomable view. It falls back to a failure drawable when
 * the URL is empty or the load returns no bitmap. The loader may answer at once from its cache or
 * later through the callback, so both paths set the image.
 */
package com.ng.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.ng.tiyuhui.ActTitleHandler;

import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.image.QLAsyncImage;
import org.ql.views.ImageView.QLMutilTouchImageView;

import smc.ng.ydtv.a.R;

/**
 * Shows one uploaded picture (extra "PicPath", a URL) full size and zoomable, with the post text
 * (extra "title") in the title bar.
 */
public class ImageScanActivity extends ActActivity {

	public static final String EXTRA_PICPATH = "PicPath";
	public static final String EXTRA_TITLE = "title";

	private QLAsyncImage asyncImage;
	private QLMutilTouchImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbsHandler(new ActTitleHandler());
		setContentView(R.layout.activity_imagescan);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// A missing or empty title falls back to the screen's own title string.
		setTitle(TextUtils.isEmpty(title) ? getString(R.string.title_activity_imagescan) : title);

		imageView = (QLMutilTouchImageView) findViewById(R.id.imagescan);
		asyncImage = new QLAsyncImage(this);
		final String url = getIntent().getStringExtra(EXTRA_PICPATH);
		// With no URL there is nothing to load, so the failure picture is shown and the loader is
		// never asked.
		if (TextUtils.isEmpty(url)) {
			showFail();
			return;
		}
		Bitmap bitmap = asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// A callback that arrives while the screen is closing is dropped, so it never
				// touches a finishing view.
				if (isFinishing()) {
					return;
				}
				if (imageBitmap != null) {
					imageView.setImageRotateBitmapResetBase(imageBitmap, true, true);
				} else {
					showFail();
				}
			}
		});
		// A non-null return means the bitmap was already cached; otherwise only the callback sets
		// it.
		if (bitmap != null) {
			imageView.setImageRotateBitmapResetBase(bitmap, true, true);
		}
	}

	private void showFail() {
		imageView.setImageRotateBitmapResetBase(BitmapFactory.decodeResource(getResources(), R.drawable.imagescan_fail), true, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// asyncImage is created before the early return in onCreate, so it is never null here.
		asyncImage.release();
	}
}
