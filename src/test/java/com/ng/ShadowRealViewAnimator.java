package com.ng;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host support, not app code: replaces Robolectric's ViewAnimator shadow, which keeps the shown child in a
 * field of its own while ViewSwitcher.getNextView() reads the real one, so every TextSwitcher.setText
 * fills the same child while the shown child alternates. The real ViewAnimator runs instead, as on a device.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
