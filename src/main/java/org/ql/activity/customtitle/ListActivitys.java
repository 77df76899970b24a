/*
 * ListActivity base with a Res tied to this activity, a tag naming the concrete subclass, and
 * setScreen. setScreen turns deduplicated, ascending Screen constants into soft-input,
 * orientation, fullscreen and title settings. MobclickAgent receives each pause and resume.
 */
package org.ql.activity.customtitle;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * 基础ListActivity.
 * </p>
 **/
@SuppressWarnings("deprecation")
public class ListActivitys extends ListActivity implements ActivityInterface {
	protected String tag = ListActivitys.class.getSimpleName();
	private final Res res = new Res(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set at creation so the tag names the subclass, not ListActivitys.
		tag = this.getClass().getSimpleName();
	}

	@Override
	public Res getRes() {
		return res;
	}

	/**
	 * Duplicates collapse and the order becomes ascending; an empty or null argument yields an
	 * empty array, so setScreen then does nothing.
	 */
	protected int[] filterRepeat(int... features) {
		int[] des = new int[0];
		if (features != null && features.length > 0) {
			Set<Integer> set = new TreeSet<Integer>();
			for (int f : features)
				set.add(f);

			des = new int[set.size()];
			int j = 0;
			for (Integer i : set)
				des[j++] = i;
		}
		return des;
	}

	@Override
	public void setScreen(int... features) {
		// The order follows the sorted values: -16 soft input, -8 landscape, -4 portrait, -2
		// fullscreen, -1 no title. Passing both orientations ends in portrait because it is set
		// last.
		for (int f : filterRepeat(features)) {
			switch (f) {
			case Screen.SOFT_INPUT_STATE_HIDDEN:
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				break;
			case Screen.FEATURE_NO_TITLE:
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				break;
			case Screen.FLAG_FULLSCREEN:
				// Mask and value are both FLAG_FULLSCREEN, so only that bit is turned on.
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			case Screen.SCREEN_ORIENTATION_VERTICAL:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Screen.SCREEN_ORIENTATION_HORIZONTAL:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
