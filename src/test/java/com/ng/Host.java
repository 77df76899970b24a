package com.ng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.ContentServer;

/**
 * What the device does for the app under Robolectric: the content-server replacement up, external storage
 * mounted, and the bound services created so that bindService hands their binders to the app.
 */
public final class Host {

	private Host() {
	}

	public static Application boot() {
		ContentServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		bindable(app, com.ng.downloader.core.DownloadService.class);
		bindable(app, com.ng.upload.core.UploadService.class);
		Robolectric.buildService(com.pelvovex.android.embedded.gamecenter.provider.downloads.DownloadService.class).create().startCommand(0, 1);
		return app;
	}

	private static void bindable(Application app, Class<? extends Service> c) {
		Intent intent = new Intent(app, c);
		Service s = Robolectric.buildService(c, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), s.onBind(intent));
	}

	/** Runs the main looper with its clock until the condition holds (background work runs for real), at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
