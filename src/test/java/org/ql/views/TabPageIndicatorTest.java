/*
 * Checks that TabPageIndicator builds one tab per pager page, keeps its selected tab in step with
 * the pager in both directions, and rebuilds its tabs when the adapter grows. TitleAdapter is a
 * minimal PagerAdapter whose pages are TextViews, and the test edits its titles list directly. The
 * indicator and pager sit in one vertical layout inside a started activity.
 */
package org.ql.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.views.pagerindicator.TabPageIndicator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPageIndicatorTest {

	static class TitleAdapter extends PagerAdapter {
		/**
		 * A mutable list lets the test add a page later; getCount and getPageTitle read it live.
		 */
		final List<String> titles = new ArrayList<String>(Arrays.asList("直播", "点播", "收藏"));

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView view = new TextView(container.getContext());
			view.setText(titles.get(position));
			// The page view is added to the container and also returned as its own key, which
			// isViewFromObject checks by identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Test
	public void tabsFollowThePagerAndSelectIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TabPageIndicator indicator = new TabPageIndicator(activity);
		ViewPager pager = new ViewPager(activity);
		root.addView(indicator, new LinearLayout.LayoutParams(-1, -2));
		root.addView(pager, new LinearLayout.LayoutParams(-1, 300));
		activity.setContentView(root);
		TitleAdapter adapter = new TitleAdapter();
		pager.setAdapter(adapter);
		final List<Integer> selected = new ArrayList<Integer>();
		// The listener is set on the indicator, not the pager, yet it must still receive the
		// selection made through the pager.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		indicator.setViewPager(pager, new TabPageIndicator.OnTabViewListener() {
			public View getTabView(int position, CharSequence title, int iconResId) {
				// Even though this returns null, the tabs must still be TextViews showing the page
				// titles, as the asserts below check.
				return null;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		// Child 0 of the indicator holds the tabs; the same ViewGroup is read again after the
		// rebuild below.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("点播", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertTrue(selected.contains(2));

		// Clicking a tab drives the pager the other way, to page 1.
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());

		adapter.titles.add("下载");
		adapter.notifyDataSetChanged();
		// The adapter and the indicator are both notified; the indicator then holds four tabs,
		// with the new one last.
		indicator.notifyDataSetChanged();
		assertEquals(4, tabs.getChildCount());
		assertEquals("下载", ((TextView) tabs.getChildAt(3)).getText().toString());
	}
}
