// Stand-in for the Umeng feedback SDK enum com.umeng.fb.NotificationType (old jar; not served by
// any registry): only the members this app calls.
package com.umeng.fb;

/** How a new reply to the user's feedback is shown. */
public enum NotificationType {
	AlertDialog, NotificationBar
}
