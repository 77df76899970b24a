/*
 * Hub screen that routes taps on its entries to other screens and keeps the login and logout
 * controls matched to the current account. updateBtn runs on create, on every resume and after a
 * confirmed logout. An account type above 1 counts as logged in and shows the logout button;
 * otherwise the login layout is shown. The profile and upload entries need such an account and
 * otherwise hand off to AccountManager.appAuthorizeSelect.
 */
package com.ng.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ng.activity.share.AccountBindActivity;
import com.ng.activity.share.ShareActivity;
import com.ng.activity.share.ShareContent;
import com.ng.data.manager.AccountManager;
import com.ng.push.PushActivity;
import com.ng.superuser.Superuser;
import com.ng.upload.ui.UploadActivity;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.umeng.fb.UMFeedbackService;

import org.ql.activity.customtitle.ActActivity;
import org.ql.app.alert.AlertDialog;

import smc.ng.ydtv.a.R;

public class MoreActivity extends ActActivity implements View.OnClickListener {

	private View lyLogin;
	private Button btnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		lyLogin = findViewById(R.id.ly_apply);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		updateBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBtn();
	}

	private void updateBtn() {
		UserInfo ui = AccountManager.getInstance().getUserInfo();
		// Types 2 to 5 are the phone, email and weibo logins, so a null user or a type of 1 or
		// less shows the login layout.
		if (ui != null && ui.getAccountType() > 1) {
			lyLogin.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);
		} else {
			btnLogout.setVisibility(View.GONE);
			lyLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		UserInfo ui = null;
		int id = view.getId();
		switch (id) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.serviceorder:
			Superuser.serviceorder(this);
			break;
		case R.id.log_off:
			Superuser.logOffPayAccount(this);
			break;
		case R.id.moreIcon:
			ui = AccountManager.getInstance().getUserInfo(this, true);
			if (ui != null && ui.getAccountType() > 1) {
				startActivity(new Intent(this, UserInfoActivity.class));
			} else {
				AccountManager.appAuthorizeSelect(this);
			}
			break;
		case R.id.moreVideo:
			ui = AccountManager.getInstance().getUserInfo(this, true);
			if (ui != null && ui.getAccountType() > 1) {
				startActivity(new Intent(this, UploadActivity.class));
			} else {
				AccountManager.appAuthorizeSelect(this);
			}
			break;
		case R.id.moreMessage:
			startActivity(new Intent(this, PushActivity.class));
			break;
		case R.id.moreSetting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.moreInformation:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.moreIntroduce: {
			String[] content = { "嗨，向你推荐个好玩的手机视频应用", "移动TV", "，超清视频用手机随心看，怎么看都成！" };
			ui = AccountManager.getInstance().getUserInfo();
			// A user id of -1 goes into the share content when no one is logged in.
			int userId = (ui != null ? ui.getId() : -1);
			ShareContent shareContent = new ShareContent(content, null, userId, 0, 0);
			shareContent.setUrl("http://u.tv.example//app/downapp.jsp");
			Intent shareIntent = new Intent(this, ShareActivity.class);
			shareIntent.putExtra("shareContent", shareContent);
			startActivity(shareIntent);
		}
			break;
		case R.id.moreAdvice:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.moreBinder:
			Intent bindIntent = new Intent(this, AccountBindActivity.class);
			ui = AccountManager.getInstance().getUserInfo();
			// The userId extra is added only when an account exists, so AccountBindActivity has to
			// cope with it being absent.
			if (ui != null) {
				bindIntent.putExtra("userId", ui.getId());
			}
			startActivity(bindIntent);
			break;
		case R.id.moreGame:
			startActivity(new Intent(this, AboutGameActivity.class));
			break;
		case R.id.btn_login:
		case R.id.btn_apply:
			// btn_login passes true and btn_apply passes false. The callback ignores the result,
			// and the buttons refresh on the next onResume.
			AccountManager.appAuthorize(id == R.id.btn_login, new Listener<Boolean, Void>() {

				@Override
				public void onCallBack(Boolean status, Void reply) {

				}
			});
			break;
		case R.id.btn_logout: {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("是否确定退出？");
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					// updateBtn runs right after quitLogin so the logout button hides without
					// waiting for a resume.
					AccountManager.getInstance().quitLogin();
					updateBtn();
				}
			});
			alert.setNegativeButton("取消", null);
			alert.show();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds a display name with icon and background resource ids.
	 */
	class Item {
		public int icon;
		public String name;
		public int background;

		public Item(String name, int icon, int background) {
			super();
			this.icon = icon;
			this.name = name;
			this.background = background;
		}

	}
}
