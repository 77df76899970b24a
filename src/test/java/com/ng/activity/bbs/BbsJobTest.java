/*
 * Opens BbsActivity for topic 13001 in section 4024 as the community list does, against
 * ContentServer's weibos table. It reads the activity's private weibos list and filter popup
 * through ReflectionHelpers. The first test checks the topic header, the collapsible description,
 * what each post's mask opens, the 美食 filter, and that join after login offers a local video pick.
 * The second test grows the table to 23 posts to check paging and a filter after load more, then
 * trims the table back.
 */
package com.ng.activity.bbs;

import static com.ng.Host.layout;
import static com.ng.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnefen.pms.core.pojo.WeiboInfo;
import com.ng.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** A community topic opened from the community list: detail, posts, load more, filter, open a post. */
@RunWith(RobolectricTestRunner.class)
public class BbsJobTest {

	private static List<WeiboInfo> posts(BbsActivity a) {
		// The field is null until the first answer, so an empty list is returned instead and the
		// size checks passed to waitFor do not throw.
		List<WeiboInfo> l = ReflectionHelpers.getField(a, "weibos");
		return l == null ? new ArrayList<WeiboInfo>() : l;
	}

	private static BbsActivity open(Application app) throws Exception {
		// as the community list's topic row opens it, laid out before the server answers (as on a device)
		Intent i = new Intent(app, BbsActivity.class).putExtra("id", 13001).putExtra("sectionId", 4024);
		final BbsActivity a;
		// Holding the server's monitor during setup keeps it from answering until the activity is
		// laid out; the wait then runs until posts arrive.
		synchronized (ContentServer.start()) {
			a = Robolectric.buildActivity(BbsActivity.class, i).setup().get();
		}
		Host.waitFor(() -> posts(a).size() > 0);
		return a;
	}

	/**
	 * Opens the filter popup with btn_type, then checks the radio button whose text equals name;
	 * if none matches, nothing is checked.
	 */
	private static void filter(BbsActivity a, String name) {
		a.findViewById(R.id.btn_type).performClick();
		List<View> radios = new ArrayList<View>();
		find((View) ReflectionHelpers.getField(ReflectionHelpers.getField(a, "filterPopupWindow"), "viewContent"), RadioButton.class, radios);
		for (View r : radios)
			if (name.equals(((RadioButton) r).getText().toString()))
				((RadioButton) r).setChecked(true);
	}

	@Test
	public void topicDetailPostsFilterAndOpen() throws Exception {
		Application app = Host.boot();
		final BbsActivity a = open(app);
		assertEquals("随手拍", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(3, posts(a).size());
		assertEquals("3", ((TextView) a.findViewById(R.id.tv_tvs)).getText().toString());
		TextView description = (TextView) a.findViewById(R.id.tv_description);
		// The description starts at two lines; each click toggles it between expanded and two
		// lines.
		assertEquals(2, description.getMaxLines());
		// the long description is offered expanded and collapsed again
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageUpDown).getVisibility());
		description.performClick();
		assertTrue(description.getMaxLines() > 2);
		description.performClick();
		assertEquals(2, description.getMaxLines());

		// a picture post opens the picture, a video post the player
		layout(a);
		ListView list = (ListView) a.findViewById(R.id.listView);
		List<View> masks = new ArrayList<View>();
		find(list, View.class, masks);
		StringBuilder opened = new StringBuilder();
		for (View m : masks)
			if (m.getId() == R.id.btn_mask) {
				m.performClick();
				String to = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
				// Each mask's tag is its post's index in weibos; each row appends
				// videoId>SimpleClassName, with the regex dropping the package, as in
				// 7001>VideoPlayerActivity.
				opened.append(posts(a).get((Integer) m.getTag()).getVideoId()).append('>').append(to.replaceAll(".*\\.", "")).append(',');
			}
		assertEquals("7001>VideoPlayerActivity,0>ImageScanActivity,", opened.toString());

		// filter by tag 美食
		filter(a, "美食");
		Host.waitFor(() -> posts(a).size() == 1);
		assertEquals(2, posts(a).get(0).getId());

		// join, logged in: pick a local video for the upload composer
		final boolean[] in = new boolean[1];
		com.ng.data.manager.AccountManager.getInstance().login(app, "13012345678", "4QqnMZn3Vlg+UvFS2j+HGu==", 2,
				new com.ng.util.Listener<com.jalnefen.pms.core.pojo.ResultInfo, com.jalnefen.pms.core.pojo.UserInfo>() {
					@Override
					public void onCallBack(com.jalnefen.pms.core.pojo.ResultInfo r, com.jalnefen.pms.core.pojo.UserInfo u) {
						in[0] = r.isSuccess();
					}
				});
		// The login lives in the AccountManager singleton, so it is dropped in finally even when a
		// check fails.
		try {
			Host.waitFor(() -> in[0]);
			a.findViewById(R.id.btn_join).performClick();
			List<View> lists = new ArrayList<View>();
			find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, lists);
			((ListView) lists.get(0)).performItemClick(null, 1, 1);
			assertEquals("com.ng.activity.more.LocalVideoActivity", shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		} finally {
			com.ng.data.manager.AccountManager.getInstance().quitLogin();
		}
	}

	@Test
	public void filterAfterLoadMoreShowsOnlyTheFilteredPosts() throws Exception {
		Application app = Host.boot();
		ContentServer server = ContentServer.start();
		// Twenty copies of the first post, with ids 100 to 119, raise the table from 3 rows to 23.
		for (int n = 0; n < 20; n++) {
			JsonObject w = server.table("weibos").get(0).getAsJsonObject().deepCopy();
			w.addProperty("id", 100 + n);
			server.table("weibos").add(w);
		}
		try {
			final BbsActivity a = open(app);
			assertEquals(18, posts(a).size());
			final View list = a.findViewById(R.id.listView);
			// enablePullLoad stays true while more pages remain; after onLoadMore brings the rest
			// (18 + 5 = 23), it turns false.
			assertTrue(ReflectionHelpers.<Boolean>getField(list, "enablePullLoad"));
			ReflectionHelpers.callInstanceMethod(a, "onLoadMore");
			Host.waitFor(() -> posts(a).size() == 23);
			assertFalse(ReflectionHelpers.<Boolean>getField(list, "enablePullLoad"));
			filter(a, "美食");
			Host.waitFor(() -> posts(a).size() == 1);
		} finally {
			// Removes every row past the first three, so the copies do not reach later tests on
			// the same server.
			while (server.table("weibos").size() > 3)
				server.table("weibos").remove(3);
		}
	}
}
