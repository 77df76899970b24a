/*
 * Writes a two-frame GIF to a temporary file, gives its path to GifView, and checks that the
 * view's drawable steps through the frame colours and returns to the first. Decoding runs on a
 * thread other than the test's. The two helpers therefore poll the shown pixel while advancing
 * Robolectric's paused main looper. After destroy() the view must hold no drawable.
 */
package org.ql.views.gifview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifViewTest {
	// 2x2, two frames of 100 ms: red, then blue
	private static final String GIF = "47494638396102000200800000ff00000000ff21ff0b4e45545343415045322e3003010000"
			+ "0021f904000a0000002c000000000200020000020284510021f904000a0000002c00000000020002000002028c53003b";

	private static int shownColor(GifView view) {
		// Gives 0 when there is no drawable or bitmap. No opaque colour asserted here equals 0, so
		// an empty view keeps waitForColor polling. On a 2x2 image, pixel (1,1) is the
		// bottom-right one.
		Bitmap bitmap = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap == null ? 0 : bitmap.getPixel(1, 1);
	}

	/** Lets the decoder thread and the main looper run until the view shows the colour. */
	private static int waitForColor(GifView view, int color) throws InterruptedException {
		// Runs at most 200 rounds, each 10 ms of real sleep plus 20 ms of looper time: about 2 s
		// real and 4 s simulated. It returns whatever is shown then, so a timeout fails the
		// assertion with the actual colour.
		for (int i = 0; i < 200 && shownColor(view) != color; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return shownColor(view);
	}

	@Test
	public void localGifIsDecodedAndAnimated() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File file = File.createTempFile("ads", ".gif");
		// Two hex characters make one byte; for example, "ab" parses to 171 and is stored as the
		// signed byte -85.
		byte[] bytes = new byte[GIF.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(GIF.substring(i * 2, i * 2 + 2), 16);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();

		GifView view = new GifView(activity);
		activity.setContentView(view);
		view.setGifImage(file.getPath());
		assertEquals(0xFFFF0000, waitForColor(view, 0xFFFF0000));
		assertEquals(0xFF0000FF, waitForColor(view, 0xFF0000FF));
		// Red a second time shows that playback wraps back to the first frame rather than stopping
		// on the last.
		assertEquals(0xFFFF0000, waitForColor(view, 0xFFFF0000));

		view.destroy();
		assertEquals(null, view.getDrawable());
	}
}
