/*
 * Base activity that gives subclasses a Res bound to itself, a tag holding the concrete class
 * name, and setScreen. setScreen deduplicates and sorts Screen constants through filterRepeat,
 * then maps each one to a window, soft-input or orientation setting. Pause and resume are reported
 * to MobclickAgent.
 */
package org.ql.activity.customtitle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.util.Set;
import java.util.TreeSet;

/**
 * <p>Activity基类.</p>
 **/
public class Activitys extends Activity implements ActivityInterface {
	protected String tag = Activitys.class.getSimpleName();
	private final Res res = new Res(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default with the subclass's own simple name once created.
		tag = this.getClass().getSimpleName();
	}
	@Override
	public Res getRes() {
		return res;
	}
	/**
	 * Returns the distinct values in ascending order using a TreeSet; null or empty input gives an
	 * empty array, e.g. (-1, -2, -1) gives [-2, -1].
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
		// Because the Screen values are negative and sorted, soft input (-16) is applied first and
		// no-title (-1) last; with both orientations, landscape (-8) runs before portrait (-4), so
		// portrait wins. Unknown values are ignored.
		for (int f : filterRepeat(features)) {
			switch (f) {
			case Screen.SOFT_INPUT_STATE_HIDDEN:
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				break;
			case Screen.FEATURE_NO_TITLE:
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				break;
			case Screen.FLAG_FULLSCREEN:
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
