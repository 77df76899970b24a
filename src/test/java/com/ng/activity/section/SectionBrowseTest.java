/*
 * Drives the section screens under Robolectric against the content server that Host boots: a board
 * grid that opens a subsection, then that section's list with its ad, sort popup, tag filter and a
 * cell that opens the player; a parent section with one tab per subsection; and a section shown
 * one content a row. Each test boots the host itself and builds SectionActivity from an Intent. It
 * then polls with Host.waitFor, laying the screen out inside each wait before it reads the loaded
 * contents.
 */
package com.ng.activity.section;

import static com.ng.Host.layout;
import static com.ng.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.jalnefen.pms.core.pojo.SectionContent;
import com.ng.Host;
import com.ng.activity.section.pojo.QueryInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.ydtv.a.R;

/** A channel board's section grid, then a section's list with sort, filter and opening a cell. */
@RunWith(RobolectricTestRunner.class)
public class SectionBrowseTest {

	/**
	 * Reads the current page's loaded contents through private fields. An empty fragment map, a
	 * missing fragment or unset contents all give an empty list, so a wait keeps polling instead
	 * of failing on null.
	 */
	private static List<SectionContent> contents(SectionActivity a) {
		SectionFragmentPagerAdapter pa = ReflectionHelpers.getField(a, "pagerAdapter");
		java.util.Map<Integer, ?> made = ReflectionHelpers.getField(pa, "fragmentMap");
		if (made.isEmpty())
			return new ArrayList<SectionContent>();
		// The fragment shown is the one at the pager's current item, so after a page change this
		// reads the new tab.
		SectionFragment f = pa.getFragment(((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		List<SectionContent> l = f == null ? null : ReflectionHelpers.getField(f, "sectionContents");
		return l == null ? new ArrayList<SectionContent>() : l;
	}

	@Test
	public void boardGridThenSectionSortFilterOpen() throws Exception {
		Application app = Host.boot();
		// the board "电影" (boardType 2) opens the grid of section 10's subsections
		Intent board = new Intent(app, SectionActivity.class).putExtra("parentSectionID", 10).putExtra("channel", true);
		final SectionActivity grid = Robolectric.buildActivity(SectionActivity.class, board).setup().get();
		final GridView gv = (GridView) grid.findViewById(R.id.gridView);
		// Section 10 has two subsections, so the grid is ready once it holds two cells.
		Host.waitFor(() -> gv.getAdapter().getCount() == 2);
		// Cell 0 is the first subsection: the screen it starts asks for section 101.
		gv.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(101, open.getIntExtra("parentSectionID", 0));

		final SectionActivity a = Robolectric.buildActivity(SectionActivity.class, open).setup().get();
		// Layout runs on every poll so the fragment's views exist when its contents are counted.
		Host.waitFor(() -> { layout(a); return contents(a).size() == 3; });
		assertEquals(View.GONE, a.findViewById(R.id.rl_ind).getVisibility());
		assertTrue(a.findViewById(R.id.ly2) != null); // show mode 2: two cells a row

		// the section's ad above the list: a tap opens its page, the close button removes it
		Host.waitFor(() -> { layout(a); return a.findViewById(R.id.ads_image) != null; });
		a.findViewById(R.id.ads_image).performClick();
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertTrue(ad.getStringExtra("url").endsWith("/files/ad/1.html"));
		a.findViewById(R.id.ads_close).performClick();
		layout(a);
		// Once the close button is tapped and the screen is laid out again, the ad view is no
		// longer found.
		assertTrue(a.findViewById(R.id.ads_image) == null);

		// sort: 最热 asks the server for sort 2 (most played first)
		a.findViewById(R.id.btn_sort).performClick();
		PopupWindow sort = ReflectionHelpers.getField(a, "sortPopupWindow");
		assertTrue(sort.isShowing());
		((GridView) sort.getContentView().findViewById(R.id.lv)).performItemClick(null, 1, 1);
		// The count alone stays 3 after sorting, so the first id 1002 is what shows the reload
		// happened.
		Host.waitFor(() -> { layout(a); return contents(a).size() == 3 && contents(a).get(0).getId() == 1002; });
		assertEquals("最热", ((android.widget.Button) a.findViewById(R.id.btn_sort)).getText().toString());

		// filter: tag 冒险 keeps the two adventure films
		a.findViewById(R.id.btn_type).performClick();
		FilterPopupWindow filter = ReflectionHelpers.getField(a, "filterPopupWindow");
		List<View> radios = new ArrayList<View>();
		// Collects every radio button under the filter popup's content view, across all of its
		// groups.
		find((View) ReflectionHelpers.getField(filter, "viewContent"), RadioButton.class, radios);
		for (View r : radios)
			if ("冒险".equals(((RadioButton) r).getText().toString()))
				((RadioButton) r).setChecked(true);
		Host.waitFor(() -> { layout(a); return contents(a).size() == 2; });
		// 全部 (-1) asks without a tag again
		a.findViewById(R.id.btn_type).performClick();
		for (View r : radios)
			if (((RadioButton) r).getText().toString().equals("全部") && ((QueryInfo) r.getTag()).getFilterName().equals("tags"))
				((RadioButton) r).setChecked(true);
		Host.waitFor(() -> { layout(a); return contents(a).size() == 3; });
		// Choosing 冒险 again after 全部 shows that the filter still takes effect a second time.
		for (View r : radios)
			if ("冒险".equals(((RadioButton) r).getText().toString()))
				((RadioButton) r).setChecked(true);
		Host.waitFor(() -> { layout(a); return contents(a).size() == 2; });

		// a cell opens the player
		List<View> masks = new ArrayList<View>();
		layout(a);
		find(a.findViewById(R.id.pager), View.class, masks);
		// Only the first visible btn_mask1 is clicked, and the break keeps it to one started
		// screen.
		for (View m : masks)
			if (m.getId() == R.id.btn_mask1 && m.isShown()) {
				m.performClick();
				break;
			}
		Intent play = shadowOf(app).getNextStartedActivity();
		assertTrue(play.getComponent().getClassName().endsWith("VideoPlayerActivity"));
	}

	@Test
	public void parentSectionShowsATabPerSubsection() throws Exception {
		Application app = Host.boot();
		Intent open = new Intent(app, SectionActivity.class).putExtra("parentSectionID", 10).putExtra("childID", 10).putExtra("parent", true);
		final SectionActivity a = Robolectric.buildActivity(SectionActivity.class, open).setup().get();
		Host.waitFor(() -> { layout(a); return contents(a).size() == 3; });
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.pager);
		// Two tabs, one for each subsection of section 10.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Both tabs hold three contents, so an id of 1004 or above is what shows the second tab's
		// list.
		Host.waitFor(() -> { layout(a); return contents(a).size() == 3 && contents(a).get(0).getId() >= 1004; });
	}

	@Test
	public void showModeOneListsOneContentARow() throws Exception {
		Application app = Host.boot();
		// the board "资讯" (boardType 1, not a parent) opens section 30 alone
		Intent open = new Intent(app, SectionActivity.class).putExtra("parentSectionID", 30).putExtra("childID", 30).putExtra("parent", false);
		final SectionActivity a = Robolectric.buildActivity(SectionActivity.class, open).setup().get();
		// tv_text1 belongs to the one-a-row cell, so the wait also proves show mode 1 was laid
		// out.
		Host.waitFor(() -> { layout(a); return contents(a).size() == 6 && a.findViewById(R.id.tv_text1) != null; });
		assertTrue(a.findViewById(R.id.ly2) == null);
	}
}
