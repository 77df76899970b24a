/*
 * Registers a new account on a registration form, with an optional SMS verification step, and
 * reports the outcome to whoever opened the screen. The account field is compared with the phone
 * of the locally stored pay account, and the result sets the shared verify flag. That flag enables
 * or disables the code button, shows or hides the code row, and decides whether registration first
 * checks the SMS code. onClick validates the input, then calls SmsController and AccountManager
 * asynchronously, using dialog id 1 as the progress indicator. Every exit goes through
 * resultActivity, which broadcasts a login action, sets the result code and finishes.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.superuser.PayAccount;
import com.ng.superuser.Superuser;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.SmsController;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.ArrayList;

import org.ql.activity.customtitle.ActActivity;
import org.ql.app.alert.AlertDialog;
import org.ql.utils.QLStringUtils;

import smc.ng.ydtv.a.R;

public class RegisterActivity extends ActActivity implements View.OnClickListener {

	private CheckBox cbPact;
	private Button getVerifyCode;
	/**
	 * Running resend count-down, created only after a code was sent; kept so onDestroy can cancel
	 * it.
	 */
	private CountDownTimer timer;
	/**
	 * Read from the "result" intent extra; it changes which broadcast resultActivity sends.
	 */
	private boolean loging = false;
	private String nickname;
	private String sex;
	/**
	 * True when an SMS code must be requested and checked; false only when the typed account
	 * equals the stored pay account phone.
	 */
	private boolean verify = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActTitleHandler mAbsHandler = new ActTitleHandler();
		setAbsHandler(mAbsHandler);
		setContentView(R.layout.register);
		loging = getIntent().getBooleanExtra("result", false);
		Button b = mAbsHandler.getLeftDefButton();
		b.setId(R.id.btn_title_left);
		b.setOnClickListener(this);
		findViewById(R.id.register_button).setOnClickListener(this);
		getVerifyCode = (Button) findViewById(R.id.getVerifyCode);
		findViewById(R.id.text_pact).setOnClickListener(this);
		findViewById(R.id.sex).setOnClickListener(this);
		getVerifyCode.setOnClickListener(this);
		cbPact = (CheckBox) findViewById(R.id.cbPact);
		getVerifyCode.setText("获取验证码");
		PayAccount pa = Superuser.getLocalPayAccount(this);
		// Captured once at creation, so later changes to the stored pay account do not affect the
		// comparison below.
		final String verifyPhone = pa.getPhone();
		AutoCompleteTextView editAccount = (AutoCompleteTextView) findViewById(R.id.editAccount);
		editAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String pa = s.toString();
				// With either side empty no match is possible, so verification stays required and
				// the button stays enabled.
				if (TextUtils.isEmpty(pa) || TextUtils.isEmpty(verifyPhone)) {
					verify = true;
					getVerifyCode.setEnabled(true);
				} else {
					// An exact match with the stored phone skips verification. For example, typing
					// the stored number disables the button and hides the code row. Changing one
					// digit turns both back on.
					verify = pa.equals(verifyPhone) ? false : true;
					getVerifyCode.setEnabled(verify);
				}

				// The code row is shown or hidden on every edit, so it tracks the flag as the user
				// types.
				findViewById(R.id.verifyLayout).setVisibility(
						verify ? View.VISIBLE : View.GONE);
			}
		});
		// Setting the text here runs the watcher above, so a valid stored phone starts with
		// verification off.
		if (QLStringUtils.isPhoneNumberValid(pa.getPhone())) {
			editAccount.setText(pa.getPhone());

		}
		// Offers the stored phone as the only autocomplete suggestion.
		if (QLStringUtils.isPhoneNumberValid(pa.getPhone())) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line,
					new ArrayList<String>());
			adapter.add(pa.getPhone());
			editAccount.setAdapter(adapter);
		}
	}

	/**
	 * Closes the screen with an outcome. In the "result" mode a failure only sets RESULT_CANCELED
	 * and sends no broadcast. Otherwise both outcomes broadcast either the ok or the canceled
	 * login action.
	 */
	private void resultActivity(boolean result) {
		if (loging) {
			if (result) {
				Intent intent = new Intent("action.login.ok");
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			Intent intent = new Intent(result ? "action.login.ok"
					: "action.login.canceled");
			sendBroadcast(intent);
			setResult(result ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Starts a count-down of the given seconds that blocks re-sending until it ends; it is called
	 * with 60 after a successful send.
	 */
	private void countDownTimer(long seconds) {
		timer = new CountDownTimer(seconds * 1000, 1000) { // 调用这个方法时，参数都是以毫秒作单位
			@Override
			public void onTick(long millisUntilFinished) {
				getVerifyCode.setEnabled(false);
				// Shows whole seconds left; for example, 59400 ms remaining displays as 59.
				getVerifyCode.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// Re-enables the button only if verification is still required, because the
				// account may have been edited during the count-down.
				getVerifyCode.setEnabled(verify);
				getVerifyCode.setText("获取验证码");
				findViewById(R.id.verifyLayout).setVisibility(
						verify ? View.VISIBLE : View.GONE);
			}
		};
		timer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// No item is preselected (-1); the chosen label is written into the sex view, and
			// register_button reads it back from there.
			alert.setSingleChoiceItems(new String[] { "男", "女" }, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							TextView sex = (TextView) findViewById(R.id.sex);
							sex.setText(new String[] { "男", "女" }[which]);
							dialog.dismiss();
						}
					});
			alert.show();
			break;
		case R.id.getVerifyCode:
			boolean phone = true;
			final String account = ((EditText) findViewById(R.id.editAccount))
					.getText().toString();
			// SMS codes are only requested for a valid phone number; otherwise a toast is shown
			// and nothing is sent.
			if (!QLStringUtils.isPhoneNumberValid(account)) {
				phone = false;
			}
			if (!phone) {
				Toast.makeText(this, "请使用手机号码作为注册账号", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// Progress dialog id 1 is removed in the callback whatever the result.
			showDialog(1);
			SmsController.sendVerify(this, account, new Listener<ResultInfo, Void>() {

				@Override
				public void onCallBack(ResultInfo status, Void reply) {
					removeDialog(1);
					if (status.isSuccess()) {
						countDownTimer(60);
						new AlertDialog.Builder(RegisterActivity.this).setTitle("提示")
								.setMessage("验证码将发送到您的手机上，请及时输入验证码。")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
					} else {
						Toast.makeText(
								RegisterActivity.this,
								!TextUtils.isEmpty(status.getMsg()) ? status
										.getMsg() : "验证码获取失败！",
								Toast.LENGTH_LONG).show();
					}

				}
			});
			break;
		// Checks run in this order and stop at the first failure: phone format, two matching
		// non-empty passwords, length of at least 6, email format, code when verify is set, and
		// agreement checkbox.
		case R.id.register_button:
			final String account1 = ((EditText) findViewById(R.id.editAccount)).getText().toString();
			final String password = ((EditText) findViewById(R.id.editPassword))
					.getText().toString();
			final String password2 = ((EditText) findViewById(R.id.editPassword2))
					.getText().toString();
			final String email = ((EditText) findViewById(R.id.editEmail))
					.getText().toString();
			String verifyCode = ((EditText) findViewById(R.id.editVerifyCode))
					.getText().toString();
			if (!QLStringUtils.isPhoneNumberValid(account1)) {
				Toast.makeText(RegisterActivity.this, "请使用手机号作为账号", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)
					|| !password.equals(password2)) {
				Toast.makeText(RegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (password.length() < 6) {
				Toast.makeText(RegisterActivity.this, "请输入6到20位的密码",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!QLStringUtils.isEmail(email)) {
				Toast.makeText(RegisterActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (verify && TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
					.show();
				break;
			}
			if(!cbPact.isChecked()){
				Toast.makeText(RegisterActivity.this, "您尚未同意《用户注册协议》",
						Toast.LENGTH_SHORT).show();
				break;
			}
			nickname = ((EditText) findViewById(R.id.editName))
					.getText().toString();
			// An empty nickname is built from the account by masking indexes 3 to 6, for example
			// 13812345678 becomes 138****5678.
			if(TextUtils.isEmpty(nickname)){
				char[] chs = account1.toCharArray();
				chs[3] = '*';
				chs[4] = '*';
				chs[5] = '*';
				chs[6] = '*';
				nickname = String.valueOf(chs);
			}
			sex = ((TextView) findViewById(R.id.sex)).getText()
					.toString();
			// An empty sex label falls back to the first choice, which maps to sexType 1 below.
			if(TextUtils.isEmpty(sex))
				sex = "男";
			final String finalAccount = account1;
			// With verification on, the code is checked first and register runs only inside its
			// success callback. Dialog 1 stays up across both calls and is removed in whichever
			// callback ends the chain.
			if(verify){
				showDialog(1);
				SmsController.verifyCode(this, account1, verifyCode, new Listener<ResultInfo, Void>(){

					@Override
					public void onCallBack(ResultInfo status, Void reply) {
						if(status.isSuccess()){
							// account1 already passed this check above, so this yields 2 on this
							// path.
							int accountType = QLStringUtils.isPhoneNumberValid(account1) ? 2
									: 3;
							// The second choice maps to 0, and any other label maps to 1.
							int sexType = "女".equals(sex) ? 0 : 1;
							AccountManager.getInstance().register(
									RegisterActivity.this, nickname,
									finalAccount, password, sexType, email,
									accountType,
									new Listener<ResultInfo, UserInfo>() {

										@Override
										public void onCallBack(
												ResultInfo status,
												UserInfo reply) {
											removeDialog(1);
											// A reply is needed as well as success, because its id
											// seeds the local user data before the screen closes
											// as a success.
											if (status.isSuccess()
													&& reply != null) {
												Public.initUserData(reply
														.getId());
												Toast.makeText(
														RegisterActivity.this,
														"恭喜，注册成功！",
														Toast.LENGTH_LONG).show();
												resultActivity(true);
											} else {
												Toast.makeText(
														RegisterActivity.this,
														!TextUtils.isEmpty(status
																.getMsg()) ? status
																.getMsg()
																: "注册不成功！",
														Toast.LENGTH_LONG)
														.show();
											}
										}

									});
						}else{
							Toast.makeText(RegisterActivity.this, "验证码错误!", Toast.LENGTH_LONG).show();
							removeDialog(1);
						}
						
					}
					
				});
			}else{
				// Same registration as the verified branch, but called directly because the stored
				// phone was matched.
				int accountType = QLStringUtils.isPhoneNumberValid(account1) ? 2
						: 3;
				int sexType = "女".equals(sex) ? 0 : 1;
				AccountManager.getInstance().register(this, nickname,
						account1, password, sexType, email,
						accountType,
						new Listener<ResultInfo, UserInfo>() {

							@Override
							public void onCallBack(
									ResultInfo status,
									UserInfo reply) {
								removeDialog(1);
								if (status.isSuccess()
										&& reply != null) {
									Public.initUserData(reply
											.getId());
									Toast.makeText(
											RegisterActivity.this,
											"恭喜，注册成功！",
											Toast.LENGTH_LONG).show();
									resultActivity(true);
								} else {
									Toast.makeText(
											RegisterActivity.this,
											!TextUtils.isEmpty(status
													.getMsg()) ? status
													.getMsg()
													: "注册不成功！",
											Toast.LENGTH_LONG)
											.show();
								}
							}

						});
			}
			break;
		// The title-bar back button leaves as a cancel.
		case R.id.btn_title_left:
			resultActivity(false);
			break;
		case R.id.text_pact:
			startActivity(new Intent(this, UserPact.class));
			break;
		}
	}

	/**
	 * Every dialog id gets the same progress dialog, built with false as its second argument.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AppDialog(this, false);
	}

	/**
	 * Back reports a cancel through resultActivity; returning true consumes every key, so the
	 * default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resultActivity(false);
		}
		return true;
	}

	/**
	 * Cancelling the timer stops onTick and onFinish from updating the views after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

}
