/*
 * Base for home tab screens that wires the shared title bar and a loading mask whenever a subclass
 * sets its content view. The title buttons open search or the "more" screen. For a signed-in user
 * whose account type is not 1, they also offer a choice between recording a video and picking a
 * local one, launched for result from the parent activity. Inside a MainTabActivity that allows
 * going back, the back key must be pressed twice within two seconds to exit.
 */
package com.ng.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ng.activity.more.LocalVideoActivity;
import com.ng.activity.more.MoreActivity;
import com.ng.activity.search.SearchActivity;
import com.ng.data.manager.AccountManager;
import com.ng.util.AppDialog;
import com.jalnefen.pms.core.pojo.UserInfo;

import org.ql.activity.customtitle.FragmentActActivity;
import org.ql.app.alert.AlertDialog;
import org.ql.utils.QLToastUtils;
import org.ql.utils.db.MapSQLiteHelper;
import org.ql.utils.debug.QLLog;
import org.ql.views.textview.QLBadgeView;

import smc.ng.ydtv.a.R;

public class BaseHomeTabActivity extends FragmentActActivity {
	/**
	 * Request codes passed to startActivityForResult, so the result handler can tell the camera
	 * capture and the local video pick apart.
	 */
	public final static int REQUEST_CODE_2_VIDEO = 0X0a;
	public final static int REQUEST_CODE_2_LOCALVIDEO = 0X05;
	public final static int REQUEST_CODE_2_IMAGE = 0X14;

	protected View btnSearch;
	protected View btnFollow;
	protected View btnPhoto;
	protected View maskLoadding;
	
	private QLBadgeView badge;

	// 标题栏按钮监听器
	private final View.OnClickListener titleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_title_left:
				Intent intent = new Intent(BaseHomeTabActivity.this, SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_title_right:
				Intent intent2 = new Intent(BaseHomeTabActivity.this, MoreActivity.class);
				startActivity(intent2);
				break;
			case R.id.btn_title_right_l:
				// 拍摄视频
				UserInfo ui = AccountManager.getInstance().getUserInfo(BaseHomeTabActivity.this, true);
				// A missing user or account type 1 goes to the authorization choice instead of the
				// video dialog.
				if(ui == null || ui.getAccountType() == 1){
					AccountManager.appAuthorizeSelect(BaseHomeTabActivity.this);
					break;
				}
				
				// Uses the parent activity, so the chosen screen's result is delivered to the
				// parent rather than to this tab.
				selectDialog(getParent(), "");

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload re-runs the title wiring after the layout exists, since the
		// lookups in initTitleView need the inflated views.
		initTitleView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initTitleView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleView();
	}

	@Override
	protected void onResume() {
		QLLog.v("t", getClass().getName() + "--------onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		QLLog.v("t", getClass().getName() + "--------onPause");
	}

	public void initTitleView() {
		
		btnSearch = findViewById(R.id.btn_title_left);
		btnFollow = findViewById(R.id.btn_title_right);
		btnPhoto = findViewById(R.id.btn_title_right_l);
		maskLoadding = findViewById(R.id.mask_loadding);
		
		// 拦截触摸事件
		if(maskLoadding != null)
			maskLoadding.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		
		if (btnSearch != null)
			btnSearch.setOnClickListener(titleOnClickListener);
		if (btnFollow != null)
			btnFollow.setOnClickListener(titleOnClickListener);
		if (btnPhoto != null)
			btnPhoto.setOnClickListener(titleOnClickListener);
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
	 */
	long lastKeyTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监控/拦截/屏蔽返回键

		boolean rst = false;

		// Key code 4 is the back key. Example: a press at 10000 ms shows the hint and stores
		// 10000; a press at 11500 is within 2000 ms and exits, while one at 12500 only shows the
		// hint again. The key is consumed here even when the parent says it cannot go back.
		if (4 == keyCode && (getParent() != null) && (getParent() instanceof MainTabActivity)) {
			if (((MainTabActivity) getParent()).isCanBack()) {
				if (System.currentTimeMillis() - lastKeyTime > 2000) {
					lastKeyTime = System.currentTimeMillis();

					QLToastUtils.showToast(BaseHomeTabActivity.this, "再按一次退出程序");
				}else{
					// Empties the table named "section_fee_flag_" before the parent finishes.
					MapSQLiteHelper sql = new MapSQLiteHelper(this, "section_fee_flag_");
					sql.clear();
					sql.close();
					((MainTabActivity) getParent()).doFinish();
				}
			}
			rst = true;
		} else {
			rst = super.onKeyDown(keyCode, event);
		}

		return rst;
	}

	private void exit() {
		// Confirmation dialog whose confirm button finishes this activity and whose cancel button
		// only closes the dialog.
		AlertDialog dig = new AlertDialog.Builder(this).create();
		dig.setTitle("提示");
		dig.setMessage("要退出程序吗？");
		dig.setButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dig.setButton2("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dig.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns the same kind of app dialog for every id.
		return new AppDialog(this);
	}

	public void showLoaddingMask() {
		if(maskLoadding != null)
			maskLoadding.setVisibility(View.VISIBLE);
	}

	public void removeLoaddingMask() {
		if(maskLoadding != null)
			maskLoadding.setVisibility(View.GONE);
	}

	private void selectDialog(final Activity activity, String content) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setItems(new String[] { "拍摄视频", "本地视频" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Standard Android action for recording a video with a camera app.
					Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
					activity.startActivityForResult(intent, REQUEST_CODE_2_VIDEO);
					break;
				case 1:
					Intent intentV = new Intent();
					intentV.setClass(activity, LocalVideoActivity.class);
					activity.startActivityForResult(intentV, REQUEST_CODE_2_LOCALVIDEO);
					break;
				}
			}
		});
		alert.show();
	}
}
