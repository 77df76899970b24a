package com.jalnefen.pms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.core.pojo.VideoInfo;
import com.jalnefen.pms.core.pojo.VideoMedia;
import com.jalnefen.pms.util.EncryptUtils;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.FavoriteManager;
import com.ng.util.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ContentServer;

/** The app's own controllers and managers against the content-server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerJobsTest {
	private ContentServer server;
	private Context ctx;

	@Before
	public void setUp() {
		server = ContentServer.start();
		ctx = com.ng.Host.boot();
	}

	/** Idles the main looper until the callback has set the value (requests run on real threads). */
	private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; ref.get() == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertNotNull("no callback", ref.get());
		return ref.get();
	}

	private static <A, B> Listener<A, B> into(final AtomicReference<Object[]> ref) {
		return new Listener<A, B>() {
			@Override
			public void onCallBack(A a, B b) {
				ref.set(new Object[] { a, b });
			}
		};
	}

	@SuppressWarnings("unchecked")
	private List<SectionContent> page(int start, int limit, Integer[] status) throws InterruptedException {
		AtomicReference<Object[]> r = new AtomicReference<Object[]>();
		// section 101, newest first (rankingMode 1)
		SectionController.contentList(ctx, 101, start, limit, 56, -1, null, null, null, null, 1, ContentServerJobsTest.<Integer[], List<SectionContent>> into(r));
		Object[] got = await(r);
		System.arraycopy((Integer[]) got[0], 0, status, 0, 2);
		return (List<SectionContent>) got[1];
	}

	@Test
	public void sectionListPageThenNextPage() throws Exception {
		Integer[] status = new Integer[2];
		List<SectionContent> first = page(0, 2, status);
		assertEquals(3, (int) status[0]);
		assertEquals(2, first.size());
		assertEquals("城市追击", first.get(0).getName());
		assertTrue(first.get(0).getCreateTime().after(first.get(1).getCreateTime()));
		List<SectionContent> next = page(2, 2, status);
		assertEquals(1, next.size());
		assertEquals("夜行侠", next.get(0).getName());
	}

	@Test
	public void videoDetail() throws Exception {
		AtomicReference<Object[]> r = new AtomicReference<Object[]>();
		VideoController.detail(ctx, 1001, ContentServerJobsTest.<Boolean, VideoInfo> into(r));
		Object[] got = await(r);
		assertTrue((Boolean) got[0]);
		VideoInfo vi = (VideoInfo) got[1];
		assertEquals("城市追击", vi.getName());
		VideoMedia media = (VideoMedia) vi.getVideoMedias().get(0);
		assertTrue(media.getHttpUrl().startsWith(ContentServer.BASE + "/files/"));
	}

	@Test
	public void registerWithSmsCodeThenLogin() throws Exception {
		String phone = "13000000077";
		AtomicReference<Object[]> r = new AtomicReference<Object[]>();
		SmsController.sendVerify(ctx, phone, ContentServerJobsTest.<ResultInfo, Void> into(r));
		assertTrue(((ResultInfo) await(r)[0]).isSuccess());
		r.set(null);
		SmsController.verifyCode(ctx, phone, server.smsCode(phone), ContentServerJobsTest.<ResultInfo, Void> into(r));
		assertTrue(((ResultInfo) await(r)[0]).isSuccess());

		r.set(null);
		AccountManager.getInstance().register(ctx, "新用户", phone, "secret", 1, "new@localhost", 2, ContentServerJobsTest.<ResultInfo, UserInfo> into(r));
		assertTrue(((ResultInfo) await(r)[0]).isSuccess());

		r.set(null); // the login screen hashes the password itself
		AccountManager.getInstance().login(ctx, phone, EncryptUtils.getBase64MD5("wrong"), 2, ContentServerJobsTest.<ResultInfo, UserInfo> into(r));
		assertFalse(((ResultInfo) await(r)[0]).isSuccess());
		r.set(null);
		AccountManager.getInstance().login(ctx, phone, EncryptUtils.getBase64MD5("secret"), 2, ContentServerJobsTest.<ResultInfo, UserInfo> into(r));
		Object[] got = await(r);
		assertTrue(((ResultInfo) got[0]).isSuccess());
		assertEquals("新用户", ((UserInfo) got[1]).getNickname());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void favoriteSavedThenListed() throws Exception {
		AtomicReference<Object[]> r = new AtomicReference<Object[]>();
		FavoriteInfo fav = new FavoriteInfo("本地新闻速递", 42, 5001, 5, null);
		FavoriteManager.getInstance().saveFavorite(ctx, fav, ContentServerJobsTest.<ResultInfo, Void> into(r));
		assertTrue(((ResultInfo) await(r)[0]).isSuccess());
		r.set(null);
		FavoriteManager.getInstance().getFavoriteList(ctx, 42, 56, ContentServerJobsTest.<Boolean, List<FavoriteInfo>> into(r));
		List<FavoriteInfo> list = (List<FavoriteInfo>) await(r)[1];
		List<Integer> ids = new ArrayList<Integer>();
		for (FavoriteInfo f : list)
			ids.add(f.getContentId());
		assertTrue(ids.contains(5001));
		assertEquals(1, FavoriteManager.getInstance().getFavoriteList(42, 56).size());
	}
}
