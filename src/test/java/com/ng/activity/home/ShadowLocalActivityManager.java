package com.ng.activity.home;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support, not app code: under Robolectric (SDK 35) ActivityThread.startActivityNow cannot
 * launch an embedded activity, so MainTabActivity's LocalActivityManager would leave every tab
 * empty. This shadow builds each tab activity with Robolectric, makes the host its parent, and
 * moves the tab activities through pause/resume as LocalActivityManager does (in multi mode every
 * started activity follows the host; in single mode only the current one stays resumed).
 * Use with {@link ShadowRealTabHost} so the real TabHost opens each tab's Intent.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/**
	 * Insertion order keeps dispatchResume, dispatchPause, dispatchStop and dispatchDestroy
	 * walking the tabs in the order they were started.
	 */
	private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	/**
	 * Ids of the resumed tabs. It makes resume and pause idempotent, so a controller is never
	 * resumed twice or paused while not resumed.
	 */
	private final Set<String> resumedIds = new HashSet<String>();
	private Activity parent;
	private boolean singleMode;
	private String currentId;
	private boolean resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
		this.singleMode = singleMode;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) {
		// A known id reuses its controller, and the Intent is used only the first time that id is
		// started.
		ActivityController<? extends Activity> c = controllers.get(id);
		if (c == null) {
			try {
				c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			// The parent is set before create(), so the tab activity already sees the host as its
			// parent during onCreate.
			Shadows.shadowOf(c.get()).setParent(parent);
			controllers.put(id, c);
			// The activity is created and started but not resumed here. The host's state below
			// decides whether it is resumed.
			c.create().start().postCreate(null);
		}
		if (singleMode && currentId != null && !currentId.equals(id)) {
			pause(currentId);
		}
		currentId = id;
		// If the host is not resumed yet, dispatchResume resumes the tab later.
		if (resumed) {
			resume(id);
		}
		// TabHost shows this window as the tab's content.
		return c.get().getWindow();
	}

	private void resume(String id) {
		if (resumedIds.add(id)) {
			controllers.get(id).resume();
		}
	}

	private void pause(String id) {
		if (resumedIds.remove(id)) {
			controllers.get(id).pause();
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : controllers.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = controllers.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		for (String id : controllers.keySet()) {
			if (!singleMode || id.equals(currentId)) {
				resume(id);
			}
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		for (String id : controllers.keySet()) {
			pause(id);
		}
	}

	@Implementation
	protected void dispatchStop() {
		// Pausing first keeps the pause-before-stop order for every tab.
		dispatchPause(false);
		for (ActivityController<? extends Activity> c : controllers.values()) {
			c.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		dispatchPause(finishing);
		for (ActivityController<? extends Activity> c : controllers.values()) {
			c.destroy();
		}
		// Once cleared, getActivity returns null for every id.
		controllers.clear();
	}
}
