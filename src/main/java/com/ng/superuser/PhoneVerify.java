/*
 * Collects a phone number and an SMS verification code, checks them through SmsController, and
 * reports the outcome as a broadcast. Requesting a code starts a 60-second countdown that disables
 * the request button. Applying a correct code updates the local pay account through Superuser and
 * broadcasts the number, while closing broadcasts an empty string. Both server calls keep a modal
 * dialog (id 1) on screen until their callback runs.
 */
package com.ng.superuser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.SmsController;
import com.jalnefen.pms.core.pojo.ResultInfo;

import org.ql.app.alert.AlertDialog;
import org.ql.utils.QLStringUtils;

import smc.ng.ydtv.a.R;

public class PhoneVerify extends Activity implements View.OnClickListener {
	public final static String ACTION = "action.phone.verify";
	public final static String EXTRA_RESULT = "result";
	/**
	 * Kept so that onDestroy can cancel a countdown that is still running.
	 */
	private CountDownTimer mCountDownTimer;
	private Button getVerifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_verify);

		getVerifyCode = (Button) findViewById(R.id.getVerifyCode);
		getVerifyCode.setOnClickListener(this);
		getVerifyCode.setText("获取验证码");

		findViewById(R.id.apply).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	/**
	 * Every exit path ends here: it broadcasts ACTION with the account (empty on close) and then
	 * finishes the activity.
	 */
	private void result(String account) {
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_RESULT, account);
		sendBroadcast(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, including Back, so the screen can be left only through the close or
		// apply buttons, and both of those broadcast a result.
		return true;
	}

	@Override
	public void onClick(View v) {
		final EditText editAccount = (EditText) findViewById(R.id.editAccount);
		switch (v.getId()) {
		case R.id.getVerifyCode:
			final String account1 = editAccount.getText().toString();
			if (!QLStringUtils.isPhoneNumberValid(account1)) {
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_LONG).show();
			} else if (!account1
					.matches("(13[0-2]|145|15[56]|18[56])\\d{8}")) {
				Toast.makeText(this, "对不起，本产品仅为广东联通用户提供服务。",
						Toast.LENGTH_LONG).show();
			} else {
				// The dialog id 1 is created by onCreateDialog and removed again in each callback,
				// whether the call succeeded or failed.
				showDialog(1);
				SmsController.sendVerify(this, account1,
						new Listener<ResultInfo, Void>() {
							@Override
							public void onCallBack(ResultInfo status, Void reply) {
								removeDialog(1);
								if (status.isSuccess()) {
									// The countdown starts only after the server confirms the SMS
									// was sent, so a failed request leaves the button usable.
									countDownTimer(60);
									new AlertDialog.Builder(PhoneVerify.this)
											.setTitle("提示")
											.setMessage("验证码已以短信发送，请填写验证码。")
											.setPositiveButton("确定", null).show();
								} else {
									// Falls back to a generic message when the server gives no
									// text.
									Toast.makeText(
											PhoneVerify.this,
											!TextUtils.isEmpty(status.getMsg()) ? status
													.getMsg() : "验证码获取失败！",
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
			break;
		case R.id.apply:
			final String account = editAccount.getText().toString();
			final String verifyCode = ((EditText) findViewById(R.id.editVerifyCode))
					.getText().toString();

			// Apply checks only general phone-number validity, not the prefix rule used when
			// requesting a code.
			if (!QLStringUtils.isPhoneNumberValid(account)) {
				Toast.makeText(this, "请使用手机号作为账号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				showDialog(1);
				SmsController.verifyCode(this, account, verifyCode,
						new Listener<ResultInfo, Void>() {
							@Override
							public void onCallBack(ResultInfo status, Void reply) {
								removeDialog(1);
								if (status.isSuccess()) {
									Superuser.updateLocalPayAccount(
											PhoneVerify.this, account);
									Toast.makeText(PhoneVerify.this, "登记成功",
											Toast.LENGTH_LONG).show();
									result(account);
								} else {
									Toast.makeText(PhoneVerify.this, "验证码错误!",
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
			break;
		case R.id.close:
			result("");
			break;
		}
	}

	private void countDownTimer(long seconds) {
		getVerifyCode.setEnabled(false);
		// Runs for seconds*1000 ms and ticks every second. The label shows the whole seconds left,
		// e.g. 59999 ms shows "59秒", and the button is re-enabled and relabelled when the timer
		// finishes.
		mCountDownTimer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getVerifyCode.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				getVerifyCode.setEnabled(true);
				getVerifyCode.setText("获取验证码");
			}
		};
		mCountDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from updating the button after the activity is gone; the timer is
		// null if no code was ever requested.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ignores the id and returns the same non-cancelable progress dialog for any request.
		return new AppDialog(this, false);
	}
}
