/*
 * Asks Robolectric's package manager which activity answers MAIN/LAUNCHER in the app's own
 * package. It then looks up one string and one drawable through R constants.
 */
package smc.ng.ydtv.a;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest and the aapt-built resources reach Robolectric with the ids the committed R.java holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildPipelineTest {

	@Test
	public void launcherAndResourcesResolve() {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits resolution to this app, so launcher activities of other packages
		// cannot match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		assertEquals("com.ng.activity.more.Welcome", info.activityInfo.name);
		assertEquals("视频直播", app.getString(R.string.app_name));
		// Compares the entry name, not just whether the id resolves, so an id pointing at the
		// wrong drawable also fails.
		assertEquals("ic_launcher", app.getResources().getResourceEntryName(R.drawable.ic_launcher));
	}
}
