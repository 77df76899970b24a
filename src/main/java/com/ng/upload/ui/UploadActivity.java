/*
 * Shows two tabs in a ViewPager, the user's videos and in-progress uploads, each backed by a
 * fragment created in onCreate and handed out by the inner PagerAdapter. A manage button toggles a
 * shared static delete mode and a delete bar, and passes that mode to both fragments. The delete
 * button collects ids from each fragment and sends a separate remote delete request for each
 * non-empty list, with a loading mask shown until the callback returns. getUploadIntent builds the
 * Intent that starts UploadService with connection settings.
 */
package com.ng.upload.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.ng.activity.player.fragments.MyVideoFragment;
import com.ng.activity.player.fragments.UploadFragment;
import com.ng.data.manager.AccountManager;
import com.ng.upload.core.UploadInfo;
import com.ng.upload.core.UploadService;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.WeiboController;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.ArrayList;

import org.ql.activity.customtitle.FragmentActActivity;
import org.ql.utils.debug.QLLog;
import org.ql.views.pagerindicator.TabPageIndicator;

import smc.ng.ydtv.a.R;

public class UploadActivity extends FragmentActActivity implements
		View.OnClickListener {

	private ViewPager pager;
	private static final String[] TabTitle = { "我的视频", "正在上传" };
	private FragmentPagerAdapter adapter = null;
	public MyVideoFragment myVideoFragment;
	private UploadFragment uploadFragment;
	private ArrayList<UploadInfo> arrayList = new ArrayList<UploadInfo>();
	public View maskLoadding;
	/**
	 * Static, so it outlives the activity; onCreate resets it to false so a new screen never
	 * starts in delete mode.
	 */
	public static boolean isDelete = false;
	public Button mEditBtn;
	private Button editButton;
	private View ly_del;
	public Button mBtnDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_list);
		mEditBtn = (Button) findViewById(R.id.btn_edit);
		ly_del = findViewById(R.id.ly_del);
		mBtnDel = (Button) findViewById(R.id.btn_del);
		maskLoadding = this.findViewById(R.id.mask_loadding);
		isDelete = false;
		myVideoFragment = new MyVideoFragment(this);
		uploadFragment = new UploadFragment(this);
		// The adapter returns the two fragment instances held in fields rather than creating new
		// ones.
		adapter = new PagerAdapter(getSupportFragmentManager());
		adapter.notifyDataSetChanged();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Any limit above the page count keeps both pages loaded, so neither fragment's views are
		// destroyed on swipe.
		pager.setOffscreenPageLimit(100); // 预加载的页数。
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		pager.setCurrentItem(0);
		indicator.setCurrentItem(0);
		// All three callbacks are empty, so page changes trigger no extra work here.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public static Intent getUploadIntent(Context context) {
		// The host is read through Public.getMetaData under the key ftp_host; the three extras are
		// the values UploadService receives.
		String host = com.ng.data.Public.getMetaData(context, "ftp_host");
		String name = "UPLOAD_USER_PLACEHOLDER";
		String pwd = "UPLOAD_PASSWORD_PLACEHOLDER";
		Intent intent = new Intent(context, UploadService.class);
		intent.putExtra("host", host);
		intent.putExtra("name", name);
		intent.putExtra("pwd", pwd);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}

		// 编辑
		case R.id.btn_edit: {
			// The button's text serves as the toggle state: when it reads 管  理 (or is null) the
			// screen enters delete mode and the text becomes 取  消; any other text leaves delete
			// mode.
			if ("管  理".equals(mEditBtn.getText())||mEditBtn.getText()==null) {
				isDelete = true;
				ly_del.setVisibility(View.VISIBLE);
				mEditBtn.setText("取  消");
				myVideoFragment.isDeleteShow(isDelete);
			} else {
				isDelete = false;
				ly_del.setVisibility(View.GONE);
				mEditBtn.setText("管  理");
				myVideoFragment.isDeleteShow(isDelete);
			}
			// The upload fragment is notified on both branches, with no argument.
			uploadFragment.isDeleteShow();
			break;
		}

		case R.id.btn_all:
			// Select-all is tried on the videos fragment first; the upload fragment is asked only
			// when that call returns false, and its result is not used.
			if (!myVideoFragment.selectAll()) {
				if (uploadFragment.selectAll()) {
				}
			}
			break;

		case R.id.btn_del: {
			final UserInfo ui = AccountManager.getInstance().getUserInfo(this,
					true);
			// Upload ids and published-video ids are handled independently: one click may send
			// either request, both or neither, and each callback updates the UI on its own.
			String ids = uploadFragment.deleteVideoIds();
			if (!"".equals(ids)) {
				maskLoadding.setVisibility(View.VISIBLE);
				// Drops the final character of the collected id string before sending it; the
				// non-empty check above guarantees there is a character to drop.
				ids = ids.substring(0, ids.length() - 1);
				WeiboController.deleteUploadingVideo(UploadActivity.this,
						ui.getId(), ids, new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								if (status) {
									myVideoFragment.onRefresh();
									isDelete = false;
									mEditBtn.setVisibility(View.VISIBLE);
									ly_del.setVisibility(View.GONE);
									mEditBtn.setText("管  理");
									// Local upload records are removed only after the server
									// confirms the deletion.
									uploadFragment.deleteLocalVideo();
									Toast.makeText(UploadActivity.this,
											"删除视频成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(UploadActivity.this,
											"删除视频失败", Toast.LENGTH_LONG).show();
								}
								// The mask is hidden on success and failure alike.
								maskLoadding.setVisibility(View.INVISIBLE);
							}
						});
			}
			ids = myVideoFragment.getDeleteIds();
			if (!"".equals(ids)) {
				maskLoadding.setVisibility(View.VISIBLE);
				ids = ids.substring(0, ids.length() - 1);
				QLLog.i("ids", ids);
				WeiboController.delete(UploadActivity.this, ui.getId(), ids,
						new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean status, Void reply) {
								if (status) {
									myVideoFragment.onRefresh();
									isDelete = false;
									mEditBtn.setVisibility(View.VISIBLE);
									ly_del.setVisibility(View.GONE);
									mEditBtn.setBackgroundResource(R.drawable.btn_mylive_del_bg_selector);
									// After this path the button shows a drawable and empty text,
									// so the next manage click takes the branch that leaves delete
									// mode.
									mEditBtn.setText("");
									Toast.makeText(UploadActivity.this,
											"删除内容成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(UploadActivity.this,
											"删除内容失败", Toast.LENGTH_LONG).show();
								}
								maskLoadding.setVisibility(View.INVISIBLE);
							}
						});
			}
			break;
		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same kind of AppDialog.
		return new AppDialog(this);
	}

	class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			// Only positions 0 and 1 occur, since getCount returns the number of titles; the
			// default branch falls back to the videos fragment.
			switch (position) {
			case 0:
				fragment = myVideoFragment;
				break;
			case 1:
				fragment = uploadFragment;
				break;
			default:
				fragment = myVideoFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TabTitle.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TabTitle for any non-negative position.
			return TabTitle[position % TabTitle.length];
		}
	}
}
