/*
 * Signs a user in either with a phone number or email plus a password, or through a weibo account,
 * and reports the outcome by broadcast. On success it calls Public.initUserData, broadcasts
 * action.login.ok and finishes. The title's button1 and the back key broadcast
 * action.login.canceled and finish. Registration is started for result with request code 10, and a
 * RESULT_OK from it also closes this screen. Dialog id 1 is the progress dialog shown before each
 * login call and removed in its callbacks.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.QLStringUtils;
import org.ql.utils.QLToastUtils;

import smc.ng.weibo.android.AccessTokenKeeper;
import smc.ng.weibo.android.SinaWeibo;
import smc.ng.weibo.android.TencentWeibo;
import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

public class LoginActivity extends ActActivity implements View.OnClickListener {

	private WeiboManager wm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager performs the weibo authorization used by the two weibo buttons.
		this.wm = new WeiboManager(this);

		ActTitleHandler head = new ActTitleHandler(){
			@Override
			public void onClick(View v) {
				// Only button1 is treated as a cancel here; every other title button keeps the
				// default handling.
				if (v.getId() == android.R.id.button1) {
					Intent intent = new Intent("action.login.canceled");
					sendBroadcast(intent);
					finish();
				} else {
					super.onClick(v);
				}
			}
		};
		setAbsHandler(head);
		setContentView(R.layout.login);

		findViewById(R.id.newAccount).setOnClickListener(this);
		findViewById(R.id.getPassward).setOnClickListener(this);
		findViewById(R.id.login2SingWeibo).setOnClickListener(this);
		findViewById(R.id.login2TencentWeibo).setOnClickListener(this);
		findViewById(R.id.login_button).setOnClickListener(this);
		AutoCompleteTextView editAccount = (AutoCompleteTextView) findViewById(R.id.editAccount);
		// Stored accounts of type 2 are looked up, the type assigned to phone-number logins below.
		// The first one prefills the field, and all of them fill its dropdown.
		List<UserInfo> listAccount = AccountManager.getInstance().queryAll("accountType=?", new String[]{"2"});
		if(listAccount != null && !listAccount.isEmpty()) {
			editAccount.setText(listAccount.get(0).getAccount());
		}
		if (!listAccount.isEmpty()) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					new ArrayList<String>());
			for (UserInfo user : listAccount) {
				adapter.add(user.getAccount());
			}
			editAccount.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.newAccount:		//个人注册
			{
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("result", true);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.getPassward:		//获取密码
			{
				Intent intent = new Intent(this, QuarryPassword.class);
				startActivity(intent);
			}
			break;
		case R.id.login2SingWeibo:
		case R.id.login2TencentWeibo:
			{
				// This is the current time in seconds, passed negated as the user id to getWeibo.
				// For example, 1234567 seconds becomes -1234567.
				final int tempUserId = (int) (System.currentTimeMillis()/1000);
				final WeiboType type = v.getId() == R.id.login2SingWeibo ? WeiboType.SINA_WEIBO : WeiboType.TENCENT_WEIBO;
				wm.getWeibo(-tempUserId, type, new WeiboListener<Boolean, Weibo>(){

					@Override
					public void onCallBack(Boolean result, final Weibo weibo) {
						// A null weibo or an empty uid ends the flow silently, and no dialog has
						// been shown at that point.
						if(weibo != null && !TextUtils.isEmpty(weibo.getUid())){
							showDialog(1);
							String account = weibo.getUid();
							// The account type is 4 for SINA_WEIBO and 5 for TENCENT_WEIBO,
							// alongside 2 for phone and 3 for email in the password path.
							int accountType =  type == WeiboType.SINA_WEIBO ? 4 : 5;
							AccountManager.getInstance().imeiLogin(LoginActivity.this, account, accountType , new Listener<Integer, UserInfo>() {
								
								@Override
								public void onCallBack(Integer result, final UserInfo ui) {
									// A result of -1 is the success case for imeiLogin here. The
									// weibo token is then stored under the server user id, cast
									// according to the chosen type.
									if(result == -1){
										if(type == WeiboType.SINA_WEIBO){
											Oauth2AccessToken oauth2AccessToken = ((SinaWeibo)weibo).getAccountToken();
											AccessTokenKeeper.keepAccessToken(LoginActivity.this, oauth2AccessToken, ui.getId());
										}else {
											OAuthV2 accountToken = ((TencentWeibo)weibo).getAccountToken();
											AccessTokenKeeper.keepAccessToken(LoginActivity.this, accountToken, ui.getId());
										}
									
										// After the server login, the weibo profile is fetched to
										// fill gaps in the server profile before finishing.
										weibo.getUserInfo(LoginActivity.this,new WeiboListener<Boolean, smc.ng.weibo.android.pojo.UserInfo>() {

											@Override
											public void onCallBack(Boolean result,
													smc.ng.weibo.android.pojo.UserInfo weiboUi) {
												removeDialog(1);
												if(weiboUi != null){
													// Sex is always sent. Nickname and headImg are sent
													// only when the server profile lacks them, so
													// existing values are not overwritten.
													HashMap<String, Object> entity = new HashMap<String, Object>();
													entity.put("portalId", 56);
													entity.put("id", ui.getId());
													entity.put("account", ui.getAccount());
													entity.put("sex", weiboUi.getSex());
													if(TextUtils.isEmpty(ui.getNickname()))
														entity.put("nickname", weiboUi.getNick());
													if(TextUtils.isEmpty(ui.getHeadImg()) && !TextUtils.isEmpty(weiboUi.getHead()))
														entity.put("headImg", weiboUi.getHead());
													AccountManager.getInstance().updateUserMsg(LoginActivity.this, entity, null);
												}
												
												// Login completes even when the weibo profile could
												// not be fetched; only the profile update is
												// skipped.
												Public.initUserData(ui.getId());
												QLToastUtils.showToast(LoginActivity.this, "登录成功");
												Intent intent = new Intent("action.login.ok");
												sendBroadcast(intent);
												LoginActivity.this.finish();
											}
										});
									}else{
										removeDialog(1);
										QLToastUtils.showToast(LoginActivity.this, "登录失败");
									}
								}
							});
						}
					}
				});
			}
			break;
		case R.id.login_button:		
			{
				String account = ((EditText) findViewById(R.id.editAccount)).getText().toString();
				String password = ((EditText) findViewById(R.id.editPassword)).getText().toString();
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_LONG).show();
					break;
				}
				// The phone check runs first, so input that passes it gets type 2. Anything else
				// must be an email and gets type 3.
				boolean isPhoneNumberValid = QLStringUtils.isPhoneNumberValid(account);
				if (!isPhoneNumberValid && !QLStringUtils.isEmail(account)) {
					Toast.makeText(this, "您输入的账号格式不正确", Toast.LENGTH_LONG).show();
					break;
				}
				int accountType = isPhoneNumberValid ? 2 : 3;
				showDialog(1);
				final Listener<ResultInfo, UserInfo> listener = new Listener<ResultInfo, UserInfo>() {
					@Override
					public void onCallBack(ResultInfo status, UserInfo reply) {
						removeDialog(1);
						// Success needs both a successful status and a non-null user. Otherwise
						// the server's message is shown, or a generic failure text if it is empty.
						if (status.isSuccess() && reply != null) {
							Public.initUserData(reply.getId());
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("action.login.ok");
							sendBroadcast(intent);
							finish();
						} else {
							Toast.makeText(LoginActivity.this, !TextUtils.isEmpty(status.getMsg())?
									status.getMsg() : "登录失败", Toast.LENGTH_LONG).show();
						}
					}
				};
				// The password is sent as a Base64-encoded MD5 digest, not as typed.
				AccountManager.getInstance().login(this, account, EncryptUtils.getBase64MD5(password), accountType,listener);
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves exactly like the title's cancel button, so listeners always receive
		// a cancel broadcast when the user leaves without logging in.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent("action.login.canceled");
			sendBroadcast(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AppDialog(this, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the registration screen. Its RESULT_OK means the user is now handled
		// there, so this screen closes too.
		if(requestCode == 10 && resultCode == RESULT_OK){
			finish();
		}
	}

}
