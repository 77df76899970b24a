/*
 * Support-library FragmentActivity base: subclasses get a Res bound to themselves, a tag naming
 * their concrete class, and setScreen. setScreen feeds Screen constants through filterRepeat and
 * applies each as a window, soft-input or orientation setting. Pause and resume go to
 * MobclickAgent.
 */
package org.ql.activity.customtitle;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.util.Set;
import java.util.TreeSet;

/**
 * <p>FragmentActivity基类.</p>
 **/
@SuppressWarnings("deprecation")
public class FragmentActivitys extends FragmentActivity implements ActivityInterface {
	protected String tag = FragmentActivitys.class.getSimpleName();
	private final Res res = new Res(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag becomes the running subclass's simple name, not FragmentActivitys.
		tag = this.getClass().getSimpleName();
	}
	@Override
	public Res getRes() {
		return res;
	}
	/**
	 * A TreeSet drops duplicates and sorts ascending; for (-4, -16, -4) the result is [-16, -4],
	 * and null gives an empty array.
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
		// No-title goes through requestWindowFeature, which Android accepts only before content is
		// set, so setScreen must be called before setContentView. Values outside Screen hit
		// default and change nothing.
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
