/*
 * Feeds push messages to the app as broadcasts with the JPush message action and checks what
 * follows: a notification, the action screen, rows kept by PushManager, and the message centre
 * list. push() builds the message JSON from its arguments and broadcasts it, and stored() counts
 * kept rows for an id. Each test starts from Host.boot, with the NotificationManager held for
 * shadow inspection.
 */
package com.ng.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalnefen.pms.core.pojo.MessageInfo;
import com.ng.Host;
import com.ng.activity.more.MoreActivity;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.PushManager;
import com.ng.helpers.PrefsHelper;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import smc.ng.ydtv.a.R;

/** Push messages as the JPush stand-in delivers them, the notification, the action screen and the list. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private Application app;
	private NotificationManager nm;

	@Before
	public void boot() {
		app = Host.boot();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Sends a custom message the way the JPush SDK hands it to the app (broadcast, package category). */
	private void push(int id, String title, String type, int showMode, String version) throws Exception {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// The application's package name is added as the intent category, and the version goes in
		// the extra JSON; a version-0 message is dropped in the third test.
		intent.addCategory(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"version\":\"" + version + "\"}");
		// msgParam is always empty and saveFlag always 1; per the tests, showMode 1 posts a
		// notification and 2 opens the action screen at once.
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"内容" + id
				+ "\",\"msgType\":\"" + type + "\",\"msgParam\":\"\",\"showMode\":" + showMode + ",\"saveFlag\":1}");
		app.sendBroadcast(intent);
		Host.waitFor(() -> true);
	}

	private void push(int id, String title, int showMode) throws Exception {
		push(id, title, "text", showMode, "1");
	}

	private int stored(int id) {
		int n = 0;
		// Counts every kept row with the id, so a duplicate would show as 2.
		for (MessageInfo m : PushManager.getInstance().query(-1))
			if (m.getId() == id) n++;
		return n;
	}

	@Test
	public void messageNotifiesOpensActionAndIsListedAndCleared() throws Exception {
		// Sound is turned off, so the expected notification defaults are vibrate and lights only.
		new PrefsHelper(app, -1).setPush2sound(false);
		push(3401, "新节目上线", 1);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
		assertEquals("新节目上线", shadowOf(n).getContentTitle());
		// The notification's PendingIntent is unwrapped to the intent it would start.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushActionActivity.class.getName(), open.getComponent().getClassName());
		PushActionActivity action = Robolectric.buildActivity(PushActionActivity.class, open).setup().get();
		// The action screen shows the message content in a dialog; its confirm button finishes the
		// activity.
		assertEquals("内容3401", ((TextView) ShadowDialog.getLatestDialog().findViewById(org.ql.bundle.R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(org.ql.bundle.R.id.button1).performClick();
		Host.waitFor(() -> true);
		assertTrue(action.isFinishing());

		// 更多 -> 消息中心 lists it; 清空 (confirmed) removes it from the list
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.moreMessage).performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		PushActivity screen = Robolectric.buildActivity(PushActivity.class, list).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.listview);
		boolean shown = false;
		// Scans every row rather than assuming where the message sits.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			shown |= ((MessageInfo) lv.getAdapter().getItem(i)).getId() == 3401;
		assertTrue(shown);
		// button2 asks to clear; confirming in the dialog empties the list, shows the nodata view
		// and deletes the kept row.
		screen.findViewById(android.R.id.button2).performClick();
		ShadowDialog.getLatestDialog().findViewById(org.ql.bundle.R.id.button1).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodata).getVisibility());
		assertEquals(0, stored(3401));
	}

	@Test
	public void aliasAndTagsAreSetAtLogin() throws Exception {
		final boolean[] done = { false };
		AccountManager.getInstance().login(app, "13012345678", "4QqnMZn3Vlg+UvFS2j+HGu==", 2, new com.ng.util.Listener<com.jalnefen.pms.core.pojo.ResultInfo, com.jalnefen.pms.core.pojo.UserInfo>() {
			@Override
			public void onCallBack(com.jalnefen.pms.core.pojo.ResultInfo r, com.jalnefen.pms.core.pojo.UserInfo u) {
				done[0] = true;
			}
		});
		Host.waitFor(() -> done[0]);
		// Alias and tags are set after the login callback, so further main-looper work is run
		// before the preferences are read.
		Host.waitFor(() -> true);
		// Alias and tags are read back from the preferences file named here, where the alias is
		// the login phone number.
		android.content.SharedPreferences sp = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
		assertEquals("13012345678", sp.getString("alias", null));
		Set<String> tags = sp.getStringSet("tags", null);
		assertTrue(tags.contains("android"));
	}

	@Test
	public void otherShowModesOpenTheActionScreenDuplicatesAndWrongVersionsAreDropped() throws Exception {
		// showMode 2 posts no notification and starts the action screen directly, with the
		// MessageInfo as its data extra.
		push(3402, "直接显示", 2);
		assertEquals(0, shadowOf(nm).size());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3402, ((MessageInfo) started.getSerializableExtra("data")).getId());

		// A repeated id and a version-0 message start nothing and notify nothing: 3402 stays kept
		// once and 3403 is never kept.
		push(3402, "直接显示", 2);
		push(3403, "旧协议", "text", 1, "0");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, shadowOf(nm).size());
		assertEquals(1, stored(3402));
		assertEquals(0, stored(3403));
	}

	@Test
	public void outsideThePushWindowOnlyStoresExceptFlowActivation() throws Exception {
		// A window whose start and end are both midnight; a message outside the window is only
		// kept.
		new PrefsHelper(app, -1).setPushTime("00:00:00&00:00:00");
		push(3404, "窗口外", 1);
		assertEquals(0, shadowOf(nm).size());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, stored(3404));

		// A flow_activation message opens the action screen even outside the window, and is not
		// kept.
		push(3405, "套餐激活", "flow_activation", 1, "1");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, stored(3405));
	}
}
