package com.ng.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/**
 * Job 18: a single video opened with the extras PlayerManager.playSingleVideo writes, against the
 * content server: detail, tabs and clarities, the pre-roll ad, then the video, and the play log on
 * close.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Test
	public void singleVideoPlaysAfterThePreRollAndLogsThePlay() throws Exception {
		final ContentServer server = ContentServer.start();
		Context app = RuntimeEnvironment.getApplication();

		Intent intent = new Intent(app, VideoPlayerActivity.class);
		intent.putExtra("videoId", 1001);
		intent.putExtra("videoType", 1);
		intent.putExtra("feeFlag", 0);
		intent.putExtra("sectionId", 101);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				intent).setup();
		final VideoPlayerActivity act = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return act.videoInfo != null;
			}
		});
		assertEquals("城市追击", act.getTitle().toString());
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(BaseMediaController.adapter.getCount() > 1);
		final TextView name = (TextView) ((FragmentAdapter) pager.getAdapter()).getFragemtList().get(0).getView()
				.findViewById(R.id.tv_name);
		final View cover = act.findViewById(R.id.video_pic_cover);
		// The poster goes once the video itself (not the pre-roll) is prepared.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "城市追击".equals(name.getText().toString()) && cover.getVisibility() == View.GONE;
			}
		});

		controller.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (JsonElement e : server.table("logs")) {
					if (e.toString().contains("video/player/log_save") && e.toString().contains("\"contentId\":\"1001\"")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Runs the main looper, 100 ms of its clock at a time, until done or 20 s of real time. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
