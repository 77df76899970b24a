/*
 * Requests a password recovery for a phone-number account. onClick checks the entered text, shows
 * dialog 1 while AccountManager.quarryPassword runs, then removes it in the callback. The callback
 * shows the server's message or a default text, and the screen closes only on success.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ng.data.manager.AccountManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;

import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.QLStringUtils;

import smc.ng.ydtv.a.R;

public class QuarryPassword extends ActActivity implements View.OnClickListener {

	private EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActTitleHandler head = new ActTitleHandler();
		setAbsHandler(head);
		setContentView(R.layout.quarry_pwd);

		findViewById(R.id.apply_button).setOnClickListener(this);
		edit = (EditText) findViewById(R.id.editAccount);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.apply_button:
			String account = edit.getText().toString();
			// Only phone numbers pass this check; unlike the login screen, an email is rejected
			// here.
			if (!QLStringUtils.isPhoneNumberValid(account)) {
				Toast.makeText(this, "您输入的账号格式不正确", Toast.LENGTH_LONG).show();
				break;
			}
			showDialog(1);
			AccountManager.getInstance().quarryPassword(this, account, new Listener<ResultInfo, Void>() {

				@Override
				public void onCallBack(ResultInfo status, Void reply) {
					removeDialog(1);
					if (status.isSuccess()) {
						Toast.makeText(QuarryPassword.this, !TextUtils.isEmpty(status.getMsg())? status.getMsg():"操作成功", Toast.LENGTH_LONG).show();
						QuarryPassword.this.finish();
					} else {
						Toast.makeText(QuarryPassword.this, !TextUtils.isEmpty(status.getMsg())? status.getMsg():"操作失败", Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id, including the progress id 1, gets the same AppDialog.
		return new AppDialog(this, false);
	}

}
