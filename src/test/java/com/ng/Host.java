package com.ng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import org.ql.utils.network.QLHttpUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.ng.data.Public;

import stub.server.ContentServer;

/**
 * What the device does for the app under Robolectric: the content-server replacement up, external storage
 * mounted, and one instance of each bound service, created so that bindService hands its binder to the app
 * and start() hands it the Intents the app starts.
 */
public final class Host {

	/**
	 * Keyed by class name, the name start() looks up.
	 */
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * One counter shared by all services and calls, so start ids never repeat within a run.
	 */
	private static int startId;

	private Host() {
	}

	public static Application boot() {
		// The native graphics runtime (libnativehelper's JniConstants) caches its class references on first use
		// with the caller's JNIEnv kept in a global: image workers that first meet it together can run it with
		// another thread's JNIEnv (a false StackOverflowError, "Class not found" abort, or a hang). A device sets
		// it up at start; here the first use is made on this thread (decodeFile reaches it through its file
		// descriptor; /dev/null decodes to nothing).
		BitmapFactory.decodeFile("/dev/null");
		// Leftover work from an earlier test is drained before the server and services start.
		newProcess();
		ContentServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Registered before any activity runs, so the app's first bindService already finds them.
		bindable(app, com.ng.downloader.core.DownloadService.class);
		bindable(app, com.ng.upload.core.UploadService.class);
		// This service is only created and started once with id 1. It is not in SERVICES, so
		// start() cannot reach it.
		Robolectric.buildService(com.pelvovex.android.embedded.gamecenter.provider.downloads.DownloadService.class).create().startCommand(0, 1);
		return app;
	}

	/**
	 * A device starts the app in a new process; here the app's classes outlive a test, and the main looper is
	 * cleared after it with the replies it had not run. So the requests still out are let finish and the replies
	 * they posted are run; then Public's count of fee-flag requests out starts again from none.
	 */
	public static void newProcess() {
		// Read by reflection, so this breaks if the POOL field is renamed.
		ThreadPoolExecutor http = ReflectionHelpers.getStaticField(QLHttpUtil.class, "POOL");
		// Waits at most 20 s. getActiveCount counts only running workers, not tasks still queued.
		for (long end = System.currentTimeMillis() + 20000; http.getActiveCount() > 0 && System.currentTimeMillis() < end;)
			LockSupport.parkNanos(1000000);
		// Run after the workers finish, so the replies they posted are handled before the flags
		// are reset.
		shadowOf(Looper.getMainLooper()).idle();
		ReflectionHelpers.setStaticField(Public.class, "feeFlagPending", 0);
		Public.linkComplete = false;
	}

	private static void bindable(Application app, Class<? extends Service> c) {
		Intent intent = new Intent(app, c);
		ServiceController<? extends Service> s = Robolectric.buildService(c, intent).create();
		SERVICES.put(c.getName(), s);
		// Every bindService whose Intent matches gets this one binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), s.get().onBind(intent));
	}

	/** Hands an Intent the app started (startService) to the one instance of its service, the one the app binds to. */
	public static void start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// An explicit component is used as is; otherwise the service is resolved. A service not
		// made bindable here gives null from SERVICES and a NullPointerException.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		SERVICES.get(name).withIntent(intent).startCommand(0, ++startId);
	}

	/** Lays the activity's window out at the tests' screen size, 320x470, as the device does before it draws. */
	public static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// Exact specs, so the decor view measures to exactly 320x470.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
	}

	/** Adds v and each view inside it that is a c to out. */
	public static void find(View v, Class<?> c, List<View> out) {
		// v itself is included when it matches.
		if (c.isInstance(v))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), c, out);
	}

	/** Runs the main looper with its clock until the condition holds (background work runs for real), at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Moves the looper clock 50 ms, then checks the condition. The 20 s limit is real time,
		// after which it throws AssertionError.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
