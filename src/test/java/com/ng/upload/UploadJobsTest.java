package com.ng.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ng.Host;
import com.ng.activity.home.BaseHomeTabActivity;
import com.ng.activity.home.MainTabActivity;
import com.ng.activity.more.LocalVideoActivity;
import com.ng.activity.more.MoreActivity;
import com.ng.activity.more.ShearSite;
import com.ng.activity.share.ShareJobsTest;
import com.ng.upload.core.UploadInfo;
import com.ng.upload.core.UploadService;
import com.ng.upload.core.db.DBBusiness;
import com.ng.upload.ui.UploadActivity;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import smc.ng.ydtv.a.R;
import stub.server.ContentServer;

/** The upload composer and FTP upload, my videos and uploads, and the local video picker. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
	/**
	 * Booted by Host.boot in setUp; ShareJobsTest.login needs it, so it is created first.
	 */
	private Application app;
	private ContentServer server;
	private UserInfo user;
	/**
	 * Stays null unless the test called startFtp, which is why tearDown checks it before stopping.
	 */
	private FtpServer ftp;
	/** While set, the FTP server holds each login until it counts down. */
	private static volatile java.util.concurrent.CountDownLatch gate;
	/**
	 * A fresh temporary directory per test, used as the FTP user's home, so a remote path
	 * "video/name" lands at ftpHome/video/name.
	 */
	private File ftpHome;

	/** The device's media provider: the videos on the phone. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it outlives a test; setUp clears it before registering the provider. Each row
		 * holds values in COLS order.
		 */
		static final List<Object[]> ROWS = new ArrayList<Object[]>();
		static final String[] COLS = { "_id", "_display_name", "_size", "_data", "duration" };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores projection, args and sort. A null selection returns every row; otherwise a
			// row matches only on the exact text "_id=" plus its id, e.g. "_id=7" for the row with
			// id 7L. Any other selection yields an empty cursor.
			MatrixCursor c = new MatrixCursor(COLS);
			for (Object[] r : ROWS)
				if (selection == null || selection.equals("_id=" + r[0]))
					c.addRow(r);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, delete and update change nothing: insert returns null and the counts are 0,
			// so the rows come only from ROWS.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = Host.boot();
		server = ContentServer.start();
		user = ShareJobsTest.login(app);
		// Cleared before registration so rows added by an earlier test never reach this one's
		// picker.
		Media.ROWS.clear();
		// Registers Media under the authority "media", which is MediaStore's, so the app's media
		// queries are answered from ROWS.
		Robolectric.setupContentProvider(Media.class, "media");
		ftpHome = Files.createTempDirectory("ftp").toFile();
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance per test, so ftp is null here for tests that never started
		// FTP, such as the picture-post test.
		if (ftp != null)
			ftp.stop();
	}

	/** The upload FTP server on this machine, at the port the app uses, uploads limited to bytesPerSecond. */
	private void startFtp(int bytesPerSecond) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// A fixed port, so a second server cannot start while one is still bound; tearDown's stop
		// frees it between tests.
		lf.setPort(2121);
		sf.addListener("default", lf.createListener());
		org.apache.ftpserver.ftplet.UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser u = new BaseUser();
		u.setName("UPLOAD_USER_PLACEHOLDER");
		u.setPassword("UPLOAD_PASSWORD_PLACEHOLDER");
		u.setHomeDirectory(ftpHome.getAbsolutePath());
		// WritePermission allows storing files. TransferRatePermission takes the download rate,
		// then the upload rate, and 0 means no limit, so every test here, which passes 0, gets
		// unthrottled uploads.
		u.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(0, bytesPerSecond)));
		um.save(u);
		sf.setUserManager(um);
		java.util.Map<String, org.apache.ftpserver.ftplet.Ftplet> ftplets = new java.util.HashMap<>();
		// A login hook: while gate is set, each PASS command waits on it, so a client stays in the
		// login phase until the test counts down.
		ftplets.put("gate", new org.apache.ftpserver.ftplet.DefaultFtplet() {
			@Override
			public org.apache.ftpserver.ftplet.FtpletResult beforeCommand(org.apache.ftpserver.ftplet.FtpSession session,
					org.apache.ftpserver.ftplet.FtpRequest request) throws org.apache.ftpserver.ftplet.FtpException, java.io.IOException {
				// Reads the volatile field once into a local, so the test nulling gate between the
				// check and await cannot affect this call.
				java.util.concurrent.CountDownLatch g = gate;
				if (g != null && "PASS".equals(request.getCommand()))
					try {
						g.await();
					} catch (InterruptedException e) {
						// An interrupt while waiting becomes an IOException, which fails that
						// command instead of letting the login go through.
						throw new java.io.IOException(e);
					}
				// Returns the default result, so the PASS command then proceeds normally.
				return super.beforeCommand(session, request);
			}
		});
		sf.setFtplets(ftplets);
		ftp = sf.createServer();
		ftp.start();
	}

	/**
	 * Writes size random bytes seeded by size, so equal sizes give equal content, and returns them
	 * for byte-for-byte comparison; e.g. video(clip, 100000) writes and returns 100000 bytes.
	 */
	private static byte[] video(File f, int size) throws Exception {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
		return b;
	}

	private Intent next(Class<?> c) {
		// Pops the next started activity, so each call consumes one; a test that expects two
		// screens must call it twice in order.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, wanted " + c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private JsonObject find(String table, String key, String value) {
		// Scans the table under the server's lock, since the stub's request handling adds and
		// removes rows. It compares each value's string form, so numeric id 970001 matches
		// "970001"; rows without the key are skipped, and null means no match.
		synchronized (server) {
			for (JsonElement e : server.table(table))
				if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString()))
					return e.getAsJsonObject();
		}
		return null;
	}

	/** An upload queued as ShearSite queues it, for a video the server already holds (uploadStatus 0). */
	private UploadInfo queued(File local, String name) throws Exception {
		Intent save = new Intent();
		JsonObject ov = new JsonObject();
		synchronized (server) {
			// The id is 990000 plus the current row count, so each call in one test gets a new id:
			// on an empty table the first is 990000, after one existing row 990001.
			ov.addProperty("id", 990000 + server.table("contents").size());
			ov.addProperty("contentType", 7);
			ov.addProperty("userId", user.getId());
			ov.addProperty("videoSrc", "video/" + name);
			ov.addProperty("uploadStatus", 0);
			server.table("contents").add(ov);
		}
		UploadInfo info = new UploadInfo();
		info.setTitle(local.getName());
		info.setLocalVideoFilePath(local.getAbsolutePath());
		// The image path is the video file itself, so no separate picture file is needed.
		info.setLocalImageFilePath(local.getAbsolutePath());
		info.setVideoFileName(name);
		info.setImageFileName(name + ".png");
		// The remote directory "video" puts the uploaded file at ftpHome/video/<videoFileName>.
		info.setUploadDirectoyPath("video");
		info.setVideoId(ov.get("id").getAsInt());
		return info;
	}

	private int uploadStatus(UploadInfo info) {
		JsonObject o = find("contents", "id", "" + info.getVideoId());
		// -1 when the row is gone, e.g. after the server deletes the content.
		return o == null ? -1 : o.get("uploadStatus").getAsInt();
	}

	@Test
	public void pickLocalVideoPostItAndUploadOverFtp() throws Exception {
		startFtp(0);
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		byte[] bytes = video(clip, 100000);
		// Row id 7 with its size and a duration of 65000 ms, i.e. 65 s = 1 min 5 s, which the
		// picker shows as "01:05"; 100000 bytes shows as "100 kB".
		Media.ROWS.add(new Object[] { 7L, "clip.mp4", (long) bytes.length, clip.getAbsolutePath(), 65000 });
		DataSource ds = DataSource.toDataSource(clip.getAbsolutePath());
		// Gives the shadow retriever metadata and a 320x240 frame for this path, so the app's
		// reads of the clip's duration, size and frame get values here.
		ShadowMediaMetadataRetriever.addMetadata(ds, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		ShadowMediaMetadataRetriever.addMetadata(ds, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(ds, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addFrame(ds, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

		// the title bar's pick button, item "本地视频": the picker for a result into the main tabs
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Intent pick = new Intent(main, LocalVideoActivity.class);
		main.startActivityForResult(pick, BaseHomeTabActivity.REQUEST_CODE_2_LOCALVIDEO);
		LocalVideoActivity picker = Robolectric.buildActivity(LocalVideoActivity.class, next(LocalVideoActivity.class)).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.name)).getText().toString());
		String message = ((TextView) row.findViewById(R.id.message)).getText().toString();
		// The message carries the size first and the duration last; the whole message is the
		// failure text.
		assertTrue(message, message.startsWith("100 kB") && message.endsWith("01:05"));
		// play one: the player with the local file
		row.findViewById(R.id.player).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(clip.getAbsolutePath(), play.getStringExtra("url"));
		assertEquals("clip.mp4", play.getStringExtra("title"));
		// pick it: back to the main tabs, which open the composer
		list.performItemClick(row, 0, 0);
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver results on its own, so the picker's result intent is handed
		// to main here, which then starts the composer.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		ShearSite site = Robolectric.buildActivity(ShearSite.class, next(ShearSite.class)).setup().get();
		assertEquals("视频上传：", ((TextView) site.findViewById(R.id.type)).getText().toString());
		((EditText) site.findViewById(R.id.edit)).setText("我的短片ab");
		assertEquals("还可以输入95个字", ((TextView) site.findViewById(R.id.tvCount)).getText().toString());
		site.findViewById(R.id.share).performClick();
		// Waits because posting talks to the content server before the composer finishes.
		Host.waitFor(() -> site.isFinishing());

		// the OriginalVideo and the weibo with its picture are on the server, the file is queued
		Intent svc;
		// Drains started services until the UploadService start appears, skipping any others the
		// composer started.
		do
			svc = shadowOf(app).getNextStartedService();
		while (!UploadService.class.getName().equals(svc.getComponent().getClassName()));
		UploadInfo info = (UploadInfo) svc.getSerializableExtra(UploadService.EXTRA_ADD_UPLOADINFO);
		JsonObject ov = find("contents", "videoSrc", "video/" + info.getVideoFileName());
		assertEquals(ov.get("id").getAsInt(), info.getVideoId());
		assertEquals(" 我的短片ab", ov.get("description").getAsString());
		JsonObject weibo = find("weibos", "videoId", "" + info.getVideoId());
		assertTrue(weibo.get("picPath").getAsString().contains("/files/upload/"));
		// Status 0 means the records exist but the file has not been sent yet.
		assertEquals(0, uploadStatus(info));

		Host.start(svc);
		// Done means the server's status became 1 and the local queue in DBBusiness is empty
		// again.
		Host.waitFor(() -> uploadStatus(info) == 1 && DBBusiness.getAllData(app).isEmpty()); // done: off the local queue
		assertArrayEquals(bytes, Files.readAllBytes(new File(ftpHome, "video/" + info.getVideoFileName()).toPath()));
	}

	@Test
	public void aPicturePostSendsThePictureWithTheWeiboAndQueuesNothing() throws Exception {
		// the camera's picture as the main tabs (and a topic's join) hand it to the composer
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/tiyuhiu/p.jpg");
		pic.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A picture post: the type, the image path under the key "path", and a content prefix that
		// the stored weibo text starts with.
		Intent i = new Intent(app, ShearSite.class).putExtra(ShearSite.EXTRA_TYPE, ShearSite.TYPE_SHARE_CONTENT_AND_IMAGE).putExtra("path", pic.getAbsolutePath()).putExtra(ShearSite.EXTRA_CONTENT, "视频上传");
		ShearSite site = Robolectric.buildActivity(ShearSite.class, i).setup().get();
		assertEquals("图片上传：", ((TextView) site.findViewById(R.id.type)).getText().toString());
		site.findViewById(R.id.share).performClick(); // nothing typed
		// With no text typed the composer refuses to post and only shows this toast.
		assertEquals("请输入分享文字", ShadowToast.getTextOfLatestToast());
		((EditText) site.findViewById(R.id.edit)).setText("街口");
		site.findViewById(R.id.share).performClick();
		Host.waitFor(() -> site.isFinishing());
		// The stored text is the prefix, a space, then the typed text.
		JsonObject weibo = find("weibos", "weiboContent", "视频上传 街口");
		// A picture post links no video, so videoId is 0.
		assertEquals("0", weibo.get("videoId").getAsString());
		assertTrue(weibo.get("picPath").getAsString().contains("/files/upload/"));
		// Drains every started service and asserts none is the upload service: a picture post
		// queues no upload.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;)
			assertTrue(!UploadService.class.getName().equals(s.getComponent().getClassName()));

		// a camera result that brings no picture opens no composer
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Intent shoot = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		main.startActivityForResult(shoot, BaseHomeTabActivity.REQUEST_CODE_2_IMAGE);
		while (shadowOf(app).getNextStartedActivity() != null);
		// The result carries an empty extras bundle, i.e. no picture.
		shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, new Intent().putExtras(new android.os.Bundle()));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anInterruptedUploadResumesFromTheServersSize() throws Exception {
		startFtp(0);
		File clip = new File(app.getFilesDir(), "resume.mp4");
		byte[] bytes = video(clip, 90000);
		UploadInfo info = queued(clip, "20260101000000000.mp4");
		// the first 40000 bytes reached the server before the connection broke (marked, to see they stay)
		File remote = new File(ftpHome, "video/20260101000000000.mp4");
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), new byte[40000]);

		Intent svc = UploadActivity.getUploadIntent(app).putExtra(UploadService.EXTRA_ADD_UPLOADINFO, info);
		Host.start(svc);
		Host.waitFor(() -> uploadStatus(info) == 1);
		byte[] got = Files.readAllBytes(remote.toPath());
		assertEquals(bytes.length, got.length);
		assertArrayEquals(new byte[40000], Arrays.copyOfRange(got, 0, 40000));
		assertArrayEquals(Arrays.copyOfRange(bytes, 40000, bytes.length), Arrays.copyOfRange(got, 40000, got.length));

		// a video over 2 GB resumes the same way (both files sparse: only the last 1000 bytes are sent)
		File big = new File(app.getFilesDir(), "big.mp4");
		// 3L << 30 = 3221225472 bytes, above the int maximum 2147483647, so this offset only works
		// if the resume position is kept as a long.
		long part = 3L << 30;
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
			// Seeking past the end and writing 1000 bytes makes the local file part + 1000 long,
			// with the skipped range left as a hole on most file systems.
			f.seek(part);
			f.write(bytes, 0, 1000);
		}
		UploadInfo bigInfo = queued(big, "20260101000000009.mp4");
		File bigRemote = new File(ftpHome, "video/20260101000000009.mp4");
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(bigRemote, "rw")) {
			// The remote copy is exactly part long, so the resume sends only the trailing 1000
			// bytes.
			f.setLength(part);
		}
		Host.start(UploadActivity.getUploadIntent(app).putExtra(UploadService.EXTRA_ADD_UPLOADINFO, bigInfo));
		Host.waitFor(() -> uploadStatus(bigInfo) == 1);
		assertEquals(part + 1000, bigRemote.length());
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(bigRemote, "r")) {
			byte[] tail = new byte[1000];
			f.seek(part);
			f.readFully(tail);
			// The tail must equal the 1000 bytes written locally after the hole.
			assertArrayEquals(Arrays.copyOf(bytes, 1000), tail);
		}
	}

	@Test
	public void whenTheServerRefusesTheStatusTheUploadStaysQueuedPaused() throws Exception {
		startFtp(0);
		File clip = new File(app.getFilesDir(), "lost.mp4");
		video(clip, 20000);
		UploadInfo info = queued(clip, "20260101000000001.mp4");
		// No contents row has id -5, so the status step after the file transfer is refused.
		info.setVideoId(-5); // a video the server does not know
		Intent svc = UploadActivity.getUploadIntent(app).putExtra(UploadService.EXTRA_ADD_UPLOADINFO, info);
		Host.start(svc);
		// Polls the queued object's fields: the stage stays at sending the data, the state becomes
		// paused, and the message becomes the send-failure text.
		Host.waitFor(() -> info.sendType == UploadInfo.SEND_JSON_DATA && info.status == UploadInfo.STATUS_PAUSE
				&& "发送数据失败".equals(info.getMsg()));
		List<UploadInfo> rows = DBBusiness.getAllData(app);
		// The upload is kept in the local queue, at the data-sending stage, for a later retry.
		assertEquals(1, rows.size());
		assertEquals(UploadInfo.SEND_JSON_DATA, rows.get(0).sendType);
		// The file itself was sent in full; only the status step failed.
		assertEquals(20000, new File(ftpHome, "video/20260101000000001.mp4").length());
	}

	/**
	 * Set on the service connection's callback and read by the test thread inside Host.waitFor.
	 */
	private UploadService.UploadBinder binder;

	private static String speed(ListView uploads, int i) {
		// Renders row i fresh through the adapter and reads its speed label, which shows the pause
		// text when paused.
		return ((TextView) uploads.getAdapter().getView(i, null, uploads).findViewById(R.id.speed)).getText().toString();
	}

	@Test
	public void myVideosAndUploadsPauseResumeAndDeleteAfterTheServerConfirms() throws Exception {
		startFtp(0);
		// a post of the user's with a video the server has audited
		JsonObject post;
		synchronized (server) {
			JsonObject ov = new JsonObject();
			ov.addProperty("id", 980001);
			ov.addProperty("contentType", 7);
			ov.addProperty("videoSrc", "video/980001.mp4");
			ov.addProperty("uploadStatus", 1);
			ov.addProperty("auditStatus", 2);
			ov.addProperty("auditOpinion", "画面不清");
			server.table("contents").add(ov);
			post = new JsonObject();
			post.addProperty("id", 970001);
			post.addProperty("userId", user.getId());
			post.addProperty("weiboContent", "#我在现场#现场视频");
			post.addProperty("videoId", 980001);
			post.addProperty("createTime", "2026-01-02 10:00:00");
			server.table("weibos").add(post);
		}
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.moreVideo).performClick();
		UploadActivity screen = Robolectric.buildActivity(UploadActivity.class, next(UploadActivity.class)).setup().get();
		ListView posts = (ListView) screen.findViewById(R.id.listView);
		// At least three items: a header, the posts newest first, and a footer, so index 1 is this
		// post.
		Host.waitFor(() -> posts.getAdapter().getCount() >= 3); // header, the posts (newest first), footer
		View postRow = posts.getAdapter().getView(1, null, posts);
		assertEquals("审核不通过:画面不清", ((TextView) postRow.findViewById(R.id.locale_user)).getText().toString());
		// The post's text is shown without its leading topic tag.
		assertEquals("现场视频", ((TextView) postRow.findViewById(R.id.locale_content)).getText().toString());

		// two uploads in the queue, both paused (as after the app was closed mid-upload)
		File clip = new File(app.getFilesDir(), "a.mp4");
		video(clip, 50000);
		UploadInfo first = queued(clip, "20260101000000002.mp4");
		// Both uploads read the same local file but go to different remote names.
		UploadInfo info = queued(clip, "20260101000000003.mp4");
		app.bindService(new Intent(app, UploadService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName n, IBinder b) {
				binder = (UploadService.UploadBinder) b;
			}

			@Override
			public void onServiceDisconnected(ComponentName n) {
			}
		}, Context.BIND_AUTO_CREATE);
		Host.waitFor(() -> binder != null);
		UploadService service = (UploadService) binder.getService();
		for (UploadInfo u : new UploadInfo[] { first, info }) {
			// Marked paused before onStart, so both enter the queue paused, as after the app
			// closed mid-upload.
			u.status = UploadInfo.STATUS_PAUSE;
			// Calls the service's onStart directly with start id 1 instead of going through
			// startService.
			service.onStart(UploadActivity.getUploadIntent(app).putExtra(UploadService.EXTRA_ADD_UPLOADINFO, u), 1);
		}
		ListView uploads = (ListView) screen.findViewById(R.id.listview);
		Host.waitFor(() -> uploads.getAdapter().getCount() == 2);
		assertEquals("暂停", speed(uploads, 0));
		// tap the first: it goes on, reaches the server, and leaves the queue
		uploads.performItemClick(uploads.getAdapter().getView(0, null, uploads), 0, 0);
		// The first resumes, its server status becomes 1, and it leaves the list, leaving one row.
		Host.waitFor(() -> uploadStatus(first) == 1 && uploads.getAdapter().getCount() == 1);
		assertEquals(50000, new File(ftpHome, "video/20260101000000002.mp4").length());
		// tap the other twice: started (connecting), then paused before it sends anything
		gate = new java.util.concurrent.CountDownLatch(1);
		uploads.performItemClick(uploads.getAdapter().getView(0, null, uploads), 0, 0);
		assertEquals(UploadInfo.STATUS_CONNECTION, ((UploadInfo) uploads.getAdapter().getItem(0)).status);
		uploads.performItemClick(uploads.getAdapter().getView(0, null, uploads), 0, 0);
		gate.countDown();
		// Cleared after release so later logins in this test are not held.
		gate = null;
		Host.waitFor(() -> binder.getCountFromRuning() == 0 && "暂停".equals(speed(uploads, 0)));
		assertTrue(!new File(ftpHome, "video/20260101000000003.mp4").exists());

		// edit mode, select all: the audited post; delete goes to the server first
		screen.findViewById(R.id.btn_edit).performClick();
		assertEquals("取  消", ((TextView) screen.findViewById(R.id.btn_edit)).getText().toString());
		screen.findViewById(R.id.btn_all).performClick();
		// and the upload's own checkbox
		View upRow = uploads.getAdapter().getView(0, null, uploads);
		assertEquals(View.VISIBLE, upRow.findViewById(R.id.checkbox).getVisibility());
		upRow.findViewById(R.id.checkbox).performClick();
		// the server refuses the upload's delete: the local row stays
		com.sun.net.httpserver.HttpServer http = server.http();
		http.createContext("/pms-service/original/video_delete", ex -> {
			byte[] no = "{\"success\":false,\"msg\":\"删除失败\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, no.length);
			ex.getResponseBody().write(no);
			ex.close();
		});
		try {
			screen.findViewById(R.id.btn_del).performClick();
			Host.waitFor(() -> ShadowToast.showedToast("删除视频失败") && ShadowToast.showedToast("删除内容成功"));
			assertEquals(null, find("weibos", "id", "970001"));
			// The refused delete leaves the local queue row and the server's content row in place.
			assertEquals(1, DBBusiness.getAllData(app).size());
			assertNotNull(find("contents", "id", "" + info.getVideoId()));
		} finally {
			// Removed in finally so the override does not outlive this step, even when an
			// assertion fails.
			http.removeContext("/pms-service/original/video_delete");
		}
		// it confirms: then the local row goes
		Host.waitFor(() -> screen.maskLoadding.getVisibility() != View.VISIBLE);
		// Clicks until the delete mode flag is set, since after a content delete the first click
		// leaves edit mode instead.
		while (!UploadActivity.isDelete) // after a content delete the button first leaves edit mode (label "")
			screen.findViewById(R.id.btn_edit).performClick();
		uploads.getAdapter().getView(0, null, uploads).findViewById(R.id.checkbox).performClick();
		screen.findViewById(R.id.btn_del).performClick();
		Host.waitFor(() -> DBBusiness.getAllData(app).isEmpty());
		// After the server confirms, the local row goes and the server's content row is gone too.
		assertEquals(null, find("contents", "id", "" + info.getVideoId()));
		Host.waitFor(() -> uploads.getAdapter().getCount() == 0);
	}
}
