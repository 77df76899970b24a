/*
 * Drives ViewFlow over a six-page adapter whose TextViews read "page N", so shown() turns the
 * selected view back into its position. It pages first by synthetic swipes, then by the auto-flow
 * timer, each time advancing Robolectric's paused main looper so that scrolling and timer
 * callbacks run.
 */
package org.taptwo.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewFlowTest {

	private static String shown(ViewFlow flow) {
		return ((TextView) flow.getSelectedView()).getText().toString();
	}

	/**
	 * Sends DOWN, five MOVEs in equal steps 10 ms apart, then UP. For example, 300 to 50 moves
	 * through x = 250, 200, 150, 100, 50. isScroll() must already be true before UP, and the one
	 * second idled afterwards lets the snap finish.
	 */
	private static void swipe(ViewFlow flow, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 5; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
		}
		assertTrue(flow.isScroll());
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pagesThroughTheAdapterBySwipeAndTimer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ViewFlow flow = new ViewFlow(activity);
		flow.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 6;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled TextView when the flow passes one back; only its text is
				// reset.
				TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
				view.setText("page " + position);
				return view;
			}
		});
		activity.setContentView(flow);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("page 0", shown(flow));

		// Moving the finger right to left advances to the next page.
		swipe(flow, 300, 50);
		assertEquals(1, flow.getSelectedItemPosition());
		assertEquals("page 1", shown(flow));
		// A zero difference means the selected page's left edge lines up with the scroll position,
		// so the snap ended exactly on the page.
		assertEquals(0, flow.getSelectedView().getLeft() - flow.getScrollX());
		swipe(flow, 50, 300);
		assertEquals("page 0", shown(flow));
		// With six items, this shows the flow has not kept every page as a child at once.
		assertTrue(flow.getChildCount() <= 5);

		flow.startAutoFlowTimer();
		// Seven seconds of looper time carry the timer from page 0 to page 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals("page 2", shown(flow));
		flow.setSelection(5);
		// From the last page (5), the next timer step lands on page 0, so auto-flow wraps around.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		assertEquals("page 0", shown(flow));
		flow.stopAutoFlowTimer();
		// Ten quiet seconds after stopAutoFlowTimer leave the page unchanged, which proves no
		// timer callback is still pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("page 0", shown(flow));
	}
}
