/*
 * Lets the signed-in user change their password. onCreate turns the title bar's right button into
 * a red 提交 submit button, and loads the current UserInfo from AccountManager, finishing when there
 * is none. On submit the three fields are checked in turn. Then a dialog is shown and
 * AccountManager.alterPassword is called with the account and the plain old and new passwords. The
 * reply code is turned into a toast, and the screen closes only when the callback's status is
 * true.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ng.data.manager.AccountManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.ql.activity.customtitle.ActActivity;

import smc.ng.ydtv.a.R;

/**
 * 
 * Class Note:修改密码
 */

public class AlterPassword extends ActActivity implements View.OnClickListener {

	private EditText etNew1;
	private EditText etNew2;
	/**
	 * Read once in onCreate; onClick uses its account name for the request.
	 */
	private UserInfo ui;
	private EditText etOld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActTitleHandler head = new ActTitleHandler();
		setAbsHandler(head);
		setContentView(R.layout.alter_pwd);
		Button button = head.getRightDefButton();
		button.setText("提交");
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.btn_red_selector);
		button.setTextColor(Color.WHITE);
		etOld = (EditText) findViewById(R.id.etOld);
		etNew1 = (EditText) findViewById(R.id.etNew1);
		etNew2 = (EditText) findViewById(R.id.etNew2);
		ui = AccountManager.getInstance().getUserInfo();
		if (ui == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		String strOld = etOld.getText().toString();
		String strNew1 = etNew1.getText().toString();
		String strNew2 = etNew2.getText().toString();
		if (TextUtils.isEmpty(strOld)) {
			Toast.makeText(this, "原密码不能为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(strNew1) || TextUtils.isEmpty(strNew2)) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
		} else if (strNew1.length() < 6) {
			Toast.makeText(this, "新密码不能少于6位数", Toast.LENGTH_LONG).show();
		} else if (!strNew1.equals(strNew2)) {
			Toast.makeText(this, "新密码两次输入不一致", Toast.LENGTH_LONG).show();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("account", ui.getAccount());
			map.put("oldPassword", EncryptUtils.getBase64MD5(strOld));
			map.put("newPassword", EncryptUtils.getBase64MD5(strNew1));
			showDialog(1);
			AccountManager.getInstance().alterPassword(this, ui.getAccount(),
					strOld, strNew1, new Listener<Boolean, Integer>() {

						@Override
						public void onCallBack(Boolean status, Integer reply) {
							removeDialog(1);
							// Reply -1 is shown as success, 1 as a wrong account and 2 as a wrong
							// old password; any other value gives the generic failure toast.
							switch (reply) {
							case -1:
								Toast.makeText(AlterPassword.this, "修改成功",
										Toast.LENGTH_LONG).show();
								break;
							case 1:
								Toast.makeText(AlterPassword.this, "账号错误",
										Toast.LENGTH_LONG).show();
								break;
							case 2:
								Toast.makeText(AlterPassword.this, "原密码错误",
										Toast.LENGTH_LONG).show();
								break;
							default:
								Toast.makeText(AlterPassword.this, "修改失败",
										Toast.LENGTH_LONG).show();
								break;
							}
							// Closing depends on the status flag, not on the reply code, so when
							// status is false the screen stays open after the toast.
							if (status) {
								finish();
							}
						}
					});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; every dialog is a new AppDialog built with false as its second
		// argument.
		return new AppDialog(this, false);
	}
}
