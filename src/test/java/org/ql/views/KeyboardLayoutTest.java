/*
 * Drives KeyboardLayout with direct layout() calls at changing heights, as a keyboard opening and
 * closing would, and records each state code its listener reports.
 */
package org.ql.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardLayoutTest {

	@Test
	public void shrinkingReportsShownAndRegrowingReportsHidden() {
		final List<Integer> states = new ArrayList<Integer>();
		KeyboardLayout layout = new KeyboardLayout(RuntimeEnvironment.getApplication());
		layout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {
				states.add(state);
			}
		});
		layout.layout(0, 0, 480, 800);
		layout.layout(0, 0, 480, 780);	// a small change is no keyboard
		layout.layout(0, 0, 480, 420);
		layout.layout(0, 0, 480, 400);
		layout.layout(0, 0, 480, 800);
		// Five layouts must yield exactly these three reports in this order, so at least two of
		// the height changes report nothing.
		assertEquals("[-1, -3, -2]", states.toString());
	}
}
