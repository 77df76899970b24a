package com.ng.activity.search;

import static com.ng.Host.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.Host;
import com.ng.activity.home.MainTabActivity;
import com.ng.activity.home.ShadowLocalActivityManager;
import com.ng.activity.home.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.ydtv.a.R;

/** Search from the home title bar: hot words, used-word suggestions, results per type tab, no result, voice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class })
public class SearchJobTest {

	// Joins the names of rows whose id is not negative, each followed by a comma, so a whole list
	// such as "城市,喜剧,新闻," is compared at once. Rows with a negative id are skipped.
	private static String names(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItemId(i) >= 0)
				b.append(((com.jalnefen.pms.core.pojo.SectionContent) l.getAdapter().getItem(i)).getName()).append(',');
		return b.toString();
	}

	@Test
	public void searchFromTheTitleBar() throws Exception {
		Application app = Host.boot();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((android.app.LocalActivityManager) ReflectionHelpers.getField(main, "lam")).getCurrentActivity().findViewById(R.id.btn_title_left).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		final SearchActivity a = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		final ListView keywords = (ListView) a.findViewById(R.id.listview);
		// hot words (section 866) are listed first; the used words (867) must be in before typing
		Host.waitFor(() -> names(keywords).equals("城市,喜剧,新闻,") && ReflectionHelpers.<Boolean>getField(a, "boolType")
				&& !ReflectionHelpers.<java.util.List<?>>getField(a, "usedList").isEmpty());

		// typing lists the used words (867) that contain the text
		EditText edit = (EditText) a.findViewById(R.id.edit);
		// the typing user's focus (Robolectric's activity reports only a focus set on it)
		edit.requestFocus();
		shadowOf(a).setCurrentFocus(edit);
		edit.setText("都市");
		assertEquals("都市情缘,", names(keywords));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btSearch).getVisibility());

		// search: only the types with results keep their tab
		a.findViewById(R.id.btSearch).performClick();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The pager is read only after its layout turns visible, because the search answers
		// asynchronously and waitFor polls until then.
		Host.waitFor(() -> a.findViewById(R.id.pagerLayout).getVisibility() == View.VISIBLE);
		// no loading dialog (the hot words' and the search's) is left over the results
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(!(d instanceof com.ng.util.AppDialog) || !d.isShowing());
		PagerAdapters tabs = (PagerAdapters) pager.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getCount(); i++)
			titles.append(tabs.getPageTitle(i)).append(',');
		// One tab is left because the other types had no results for 都市.
		assertEquals("专辑,", titles.toString());
		ListView results = (ListView) tabs.getItem(0).getContentView().findViewById(R.id.listview);
		// Position 1 is checked, and the same position is clicked next, so the player opened
		// belongs to content 2001.
		assertEquals(2001, ((com.ng.activity.search.pojo.PojoSectionContent) results.getItemAtPosition(1)).getId());
		results.performItemClick(null, 1, 0);
		assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("VideoPlayerActivity"));

		// nothing found
		edit.setText("无此内容");
		// The Enter key on the field starts a search without btSearch.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.waitFor(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("无符合条件的内容", ((TextView) a.findViewById(R.id.nodateText)).getText().toString());

		// voice through the speech dialog: the words said become a keyword row
		a.findViewById(R.id.search4Voice).performClick(); // the delete icon while typing clears the text
		assertEquals("", edit.getText().toString());
		// A second tap, now that the field is empty, opens the speech dialog instead of clearing.
		a.findViewById(R.id.search4Voice).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice.isShowing());
		ViewGroup content = (ViewGroup) voice.findViewById(android.R.id.content);
		java.util.List<View> all = new java.util.ArrayList<View>();
		// The dialog's field and button have no ids used here, so every view is collected and
		// matched by type and by text.
		collect(content, all);
		for (View v : all)
			if (v instanceof EditText)
				((EditText) v).setText("城市追击");
		for (View v : all)
			if (v instanceof Button && "说完了".equals(((Button) v).getText().toString()))
				v.performClick();
		// The said words replace the list with a single row.
		assertEquals("城市追击,", names(keywords));
	}

	// Collects depth first, with each parent before its children and the root included.
	private static void collect(View v, java.util.List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
