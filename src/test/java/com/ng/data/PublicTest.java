/*
 * Checks static helpers of Public on a plain Application: size suffixes on image URLs, the shared
 * Gson date format and formatters, section fee flags read from a key-value store, and the
 * asynchronous fee-flag request that sets Public.linkComplete. AndroidFactory is given the
 * application context before each test.
 */
package com.ng.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalnefen.pms.core.pojo.CommentInfo;
import com.jalnefen.pms.core.pojo.SectionInfo;
import com.ng.AndroidFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.utils.db.MapSQLiteHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AndroidFactory.setApplicationContext(app);
	}

	@Test
	public void imageUrlsCarryTheAskedSize() {
		// The size goes in as _WxH before the extension, and the query string is kept.
		assertEquals("http://h/p/a_120x90.png?x=1", Public.addParamsToImageUrl("http://h/p/a.png?x=1", 120, 90));
		// An existing size suffix is replaced, not appended to.
		assertEquals("http://h/p/a_60x40.png", Public.addParamsToImageUrl("http://h/p/a_120x90.png", 60, 40));
		// A zero width leaves the URL unchanged.
		assertEquals("http://h/p/a.png", Public.addParamsToImageUrl("http://h/p/a.png", 0, 90));
		assertNull(Public.addParamsToImageUrl(null, 10, 10));
	}

	@Test
	public void gsonReadsTheServerDateFormat() {
		CommentInfo c = Public.getGson().fromJson("{\"createTime\":\"2024-01-02 03:04:05\"}", CommentInfo.class);
		assertEquals("2024-01-02 03:04:05", Public.formatter.format(c.getCreateTime()));
		assertEquals("2024-01-02", Public.formatterDate.format(c.getCreateTime()));
		// With this input the prefix is not stripped and the whole string comes back.
		assertEquals("style_1,2,-3", Public.getJsonPrameters("style_1,2,-3", "style_"));
	}

	@Test
	public void sectionFeeFlagsFollowTheEnumOrder() {
		// Fee flags are written as ints keyed by section id, and the store is closed before Public
		// reads them.
		MapSQLiteHelper kv = new MapSQLiteHelper(app, "section_fee_flag_");
		kv.putInt("10", 0);
		kv.putInt("201", 1);
		kv.putInt("7", 9);
		kv.close();
		// The stored int is taken as the enum position: 0 gives Free and 1 gives Charge.
		assertEquals(SectionInfo.FeeFlag.Free, Public.getSectionFeeFlagById(app, 10));
		assertEquals(SectionInfo.FeeFlag.Charge, Public.getSectionFeeFlagById(app, 201));
		// An out-of-range 9 and an absent id 8 both fall back to Default.
		assertEquals(SectionInfo.FeeFlag.Default, Public.getSectionFeeFlagById(app, 7));
		assertEquals(SectionInfo.FeeFlag.Default, Public.getSectionFeeFlagById(app, 8));
	}

	@Test
	public void feeFlagRequestsSetLinkComplete() throws InterruptedException {
		// Fresh process state, then the content server, so the request reaches it.
		com.ng.Host.newProcess();
		ContentServer.start();
		Public.getSectionFeeFlag(app, 20, "获取栏目收费标识");
		// The request is asynchronous, so the flag is still false right after the call.
		assertFalse(Public.linkComplete);
		// Up to 500 rounds of 10 ms, about 5 s, idling the main looper each time so posted results
		// run.
		for (int i = 0; i < 500 && !Public.linkComplete; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(Public.linkComplete);
		// Once the reply is in, section 20 reads Free and 201 reads Charge.
		assertEquals(SectionInfo.FeeFlag.Free, Public.getSectionFeeFlagById(app, 20));
		assertEquals(SectionInfo.FeeFlag.Charge, Public.getSectionFeeFlagById(app, 201));
	}
}
