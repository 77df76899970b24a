/*
 * A base activity that casts the application to JPApplication and hands command requests to it
 * unchanged.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.support.v4.app.FragmentActivity;

import com.pelvovex.android.framework.JPApplication;
import com.pelvovex.android.framework.mvc.common.JPIResponseListener;
import com.pelvovex.android.framework.mvc.common.JPRequest;

/**
 * 游戏中心界面基类：取得应用对象并把命令交给它执行。
 */
public class BaseFragmentActivity extends FragmentActivity {

	public JPApplication getJPApplication() {
		// The cast throws ClassCastException unless the application class declared in the manifest
		// is a JPApplication.
		return (JPApplication) getApplication();
	}

	public void doCommand(String commandKey, JPRequest request, JPIResponseListener listener, boolean record) {
		getJPApplication().doCommand(commandKey, request, listener, record);
	}
}
