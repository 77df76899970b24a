/*
 * Checks the custom title bar and the dialog classes inside a Robolectric activity. Screen
 * attaches an ActTitleHandler, then sets a title and content, and setup() drives it through its
 * full lifecycle. The first test reads the handler's title view and default buttons. The second
 * opens each dialog in turn and gets it back through ShadowDialog.getLatestDialog, so each lookup
 * sees only the dialog shown just before it.
 */
package org.ql.activity.customtitle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ng.tiyuhui.ActTitleHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.app.alert.AlertDialog;
import org.ql.app.alert.QLIphoneAlert;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBarTest {
	public static class Screen extends ActActivity {
		ActTitleHandler h = new ActTitleHandler();
		@Override protected void onCreate(Bundle b) {
			super.onCreate(b);
			// The handler is attached before setTitle, and the test expects the title given next
			// to appear in the handler's title view.
			setAbsHandler(h);
			setTitle("本地视频");
			setContentView(new android.widget.LinearLayout(this));
		}
	}

	@Test
	public void titleBar() {
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		Screen s = c.get();
		TextView t = s.h.getTitleView();
		assertNotNull(t);
		assertEquals("本地视频", t.getText().toString());
		// A later setTitle must update the same TextView read above, not a new one.
		s.setTitle("X");
		assertEquals("X", t.getText().toString());
		Button r = s.h.getRightDefButton();
		assertNotNull(r);
		// Clicking the left default button is expected to finish the activity.
		s.h.getLeftDefButton().performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void dialogs() {
		Screen s = Robolectric.buildActivity(Screen.class).setup().get();
		// A one-element array lets the anonymous listeners write to it; 99 matches none of the
		// values checked below.
		final int[] got = {99};
		new AlertDialog.Builder(s).setTitle("提示").setMessage("m").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) { got[0] = w; }
		}).show();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(org.ql.bundle.R.id.button1).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, got[0]);
		assertFalse(d.isShowing());
		new AlertDialog.Builder(s).setSingleChoiceItems(new String[]{"a","b"}, 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) { got[0] = w; }
		}).show();
		android.widget.ListView lv = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(org.ql.bundle.R.id.select_dialog_listview);
		shadowOf(lv).performItemClick(0);
		assertEquals(0, got[0]);
		QLIphoneAlert.showAlert(s, "请选择", new String[]{"登录","注册"}, null, new QLIphoneAlert.OnAlertSelectId() {
			public void onClick(int w) { got[0] = w; }
		});
		android.widget.ListView l2 = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(org.ql.bundle.R.id.content_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, l2.getAdapter().getCount());
		// The list holds four rows for two options, and clicking row 2 must report 1, so the
		// reported value is not the raw row position.
		shadowOf(l2).performItemClick(2);
		assertEquals(1, got[0]);
		new com.ng.util.AppDialog(s, false).show();
	}
}
