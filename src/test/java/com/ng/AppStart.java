package com.ng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.activity.home.MainTabActivity;
import com.ng.activity.home.ShadowLocalActivityManager;
import com.ng.activity.home.ShadowRealTabHost;
import com.ng.activity.more.Welcome;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import smc.ng.ydtv.a.R;
/**
 * The start run (README, "Start"): Robolectric, the app's host here, launches Welcome through MyApplication
 * with the content-server replacement up, lets the splash hand on to MainTabActivity, visits the five tabs,
 * writes a screenshot of each screen reached to target/screens/ and prints the texts on screen.
 * Run alone: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
public class AppStart {

	@Test
	public void run() throws Exception {
		// Booted before Welcome is built, so the content server and services exist when it starts.
		Application app = Host.boot();

		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		show(welcome, "1-welcome");
		Intent next = null;
		// Waits up to 30 s for the splash to start MainTabActivity. Other started Intents are
		// taken off the queue and dropped.
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end;) {
			run(200);
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && MainTabActivity.class.getName().equals(i.getComponent().getClassName()))
				next = i;
		}
		if (next == null)
			throw new AssertionError("the splash did not open the main tabs");

		// Built from the splash's own Intent, so its extras carry over.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// btn_news opens tab 2 (ChannelActivity), btn_chanel tab 3 (NewsActivity).
		int[] tabs = { R.id.btn_recommend, R.id.btn_live, R.id.btn_news, R.id.btn_chanel, R.id.btn_more };
		String[] names = { "recommend", "live", "channel", "news", "my" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Each tab gets about 3 s for its loads to finish before the screenshot.
			run(3000);
			// Numbered from 2, since 1 is the welcome screen.
			show(main, (i + 2) + "-tab-" + names[i]);
		}
	}

	/** Runs the main looper with its clock for about ms milliseconds of real time (background HTTP runs for real). */
	private static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			// Each step moves the looper clock 100 ms but sleeps only 20 ms. Delayed posts
			// therefore run ahead of real time, while the sleep lets background threads progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void show(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// A width of 0 means the window was never laid out, and createBitmap rejects a zero size.
		if (root.getWidth() == 0)
			Host.layout(a);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + "): " + String.join(" | ", texts));
	}

	private static void collect(View v, List<String> texts) {
		// Hidden views and everything inside them are skipped.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
