/*
 * Tests QLXListView's pull-to-refresh header and load-more footer inside a real activity. setUp
 * gives each test a fresh list whose listener appends "refresh" or "more" to calls, and assertions
 * compare that log as a string to check both order and count. show fills an adapter, attaches the
 * list and runs the main looper; header() depends on that.
 */
package org.ql.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.bundle.R;
import org.ql.views.listview.QLXListView;
import org.ql.views.listview.QLXListViewHeader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QLXListViewTest {
	/**
	 * JUnit creates a new instance for each test, so this log starts empty every time.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;
	private QLXListView listView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new QLXListView(activity);
		listView.setXListViewListener(new QLXListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
	}

	private void show(int rows) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("row " + i);
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		activity.setContentView(listView);
		// Runs queued main-looper work so the list has laid out its rows before children are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private QLXListViewHeader header() {
		// Only valid after show(), while the list is at its top and the header is the first child.
		return (QLXListViewHeader) listView.getChildAt(0);
	}

	@Test
	public void startRefreshShowsHeaderCallsOnRefreshOnceAndStopRefreshHidesIt() {
		show(3);
		listView.startRefresh();
		// The second call is ignored while a refresh is already running.
		listView.startRefresh();
		assertEquals("[refresh]", calls.toString());
		assertEquals(QLXListViewHeader.STATE_REFRESHING, header().getState());
		assertTrue(header().getVisiableHeight() > 0);

		listView.stopRefresh();
		// Advancing two seconds lets the header's delayed collapse finish before its height is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, header().getVisiableHeight());
		assertEquals(QLXListViewHeader.STATE_NORMAL, header().getState());
		listView.startRefresh();
		assertEquals("[refresh, refresh]", calls.toString());
	}

	@Test
	public void pullingDownAtTheTopRefreshes() {
		show(3);
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Drags from y=10 to y=310 in 30-pixel steps, 300 pixels in all, which must bring the
		// header to STATE_READY; the release then triggers the refresh.
		for (int y = 10; y <= 310; y += 30) {
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		assertEquals(QLXListViewHeader.STATE_READY, header().getState());
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
		assertEquals("[refresh]", calls.toString());
	}

	@Test
	public void footerLoadsMoreOnlyWhenEnabledAndNotAlreadyLoading() {
		show(3);
		View footer = (View) listView.findViewById(R.id.xlistview_footer_content).getParent();
		// Until setPullLoadEnable(true), a footer click does nothing.
		footer.performClick();
		assertEquals("[]", calls.toString());

		listView.setPullLoadEnable(true);
		footer.performClick();
		// A second click while loading is ignored; stopLoadMore ends the load, so the next click
		// loads again.
		footer.performClick();
		assertEquals("[more]", calls.toString());
		listView.stopLoadMore();
		footer.performClick();
		assertEquals("[more, more]", calls.toString());
	}

	@Test
	public void headerAndFooterAreRowsUnlessTheFooterIsHidden() {
		final List<Integer> scrolled = new ArrayList<Integer>();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				scrolled.add(total);
			}
		});
		show(0);
		// With zero rows the count is still 2, because the header and the footer are rows too.
		assertEquals(2, listView.getCount());
		assertTrue(scrolled.contains(2));
		// This call takes the footer out of the count, and setPullLoadEnable(true) brings it back.
		listView.setPullLoadEnable(false, true);
		assertEquals(1, listView.getCount());
		listView.setPullLoadEnable(true);
		assertEquals(2, listView.getCount());
	}
}
