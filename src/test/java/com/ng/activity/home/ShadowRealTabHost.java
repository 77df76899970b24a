package com.ng.activity.home;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host support, not app code: replaces Robolectric's fake TabHost shadow (which keeps its own tab
 * list and never opens a tab's Intent) so the real TabHost runs and starts tab activities through
 * LocalActivityManager.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** The real TabSpec, so indicators and Intent contents are set up as on a device. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
