package com.ng;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host support, not app code: Robolectric's Activity shadow forgets a managed dialog on removeDialog(id)
 * but leaves it showing; Activity.removeDialog dismisses it first, as on a device.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	/**
	 * Dismiss before calling super: once super forgets the id, getDialogById can no longer find
	 * the dialog to close it.
	 */
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog d = getDialogById(id);
		if (d != null)
			d.dismiss();
		super.removeDialog(id);
	}
}
