/*
 * Profile screen for the logged-in user. onCreate takes the stored user from AccountManager,
 * closes at once if there is none, draws the views and then asks the server for fresh data,
 * redrawing when it arrives. Nickname and sex edits go through update, which adds the identity
 * fields and sends them. A picked picture is scaled, encoded and uploaded in onActivityResult. The
 * field ui is the copy every view reads, and each successful change replaces it or updates it in
 * place.
 */
package com.ng.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.data.manager.AccountManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.HashMap;

import org.ql.activity.customtitle.ActActivity;
import org.ql.app.alert.AlertDialog;
import org.ql.utils.image.QLAsyncImage;

import smc.ng.ydtv.a.R;

/**
 * The logged-in user's profile: head picture, nickname, sex, account; edit the nickname, sex and head picture, change the
 * password (accounts with a password) and log out.
 */
public class UserInfoActivity extends ActActivity implements View.OnClickListener {

	/**
	 * The user the screen shows. Newer copies from the manager or from an update reply replace it,
	 * and every redraw and request reads it.
	 */
	private UserInfo ui;
	private QLAsyncImage asyncImage;
	private ImageView headphoto;
	private TextView headName;
	private TextView account;
	private ImageView accountTypeIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActTitleHandler head = new ActTitleHandler();
		setAbsHandler(head);
		setContentView(R.layout.user_info);
		setTitle("个人信息");

		ui = AccountManager.getInstance().getUserInfo();
		if (ui == null) {
			// Without a logged-in user nothing can be shown. Returning right after finish keeps
			// the code below from reading a null ui. It also leaves asyncImage null, which
			// onDestroy checks for.
			finish();
			return;
		}
		asyncImage = new QLAsyncImage(this);
		headphoto = (ImageView) findViewById(R.id.headphoto);
		headName = (TextView) findViewById(R.id.headName);
		account = (TextView) findViewById(R.id.account);
		accountTypeIcon = (ImageView) findViewById(R.id.accountTypeIcon);
		findViewById(R.id.editInfo).setOnClickListener(this);
		findViewById(R.id.sex).setOnClickListener(this);
		headphoto.setOnClickListener(this);
		findViewById(R.id.quitLogin).setOnClickListener(this);

		// 手机、邮箱账号可以修改密码
		if (ui.getAccountType() == 2 || ui.getAccountType() == 3) {
			Button button = head.getRightDefButton();
			button.setText("修改密码");
			button.setOnClickListener(this);
		}
		// Draws the stored data at once, so the screen is filled while the refresh is still
		// running.
		showUser();

		// On success the fresh user is read back from AccountManager, not from the reply, so the
		// screen shows what the manager stored; a null stored user keeps the old copy. A failed
		// status or a closing screen leaves the views as they are.
		AccountManager.getInstance().loadUserMessage(this, ui.getId(), new Listener<Boolean, UserInfo>() {
			@Override
			public void onCallBack(Boolean status, UserInfo reply) {
				if (status && !isFinishing()) {
					UserInfo local = AccountManager.getInstance().getUserInfo();
					if (local != null) {
						ui = local;
					}
					showUser();
				}
			}
		});
	}

	private void showUser() {
		// Falls back to the account text when the nickname is empty, so the header is not blank
		// for a user who has an account.
		headName.setText(TextUtils.isEmpty(ui.getNickname()) ? ui.getAccount() : ui.getNickname());
		account.setText(ui.getAccount());
		// Type 1 accounts get no type icon; 2, 3 or any higher value show it. On the next line, a
		// null sex shows an empty label, 0 shows 女 and any other value 男.
		accountTypeIcon.setVisibility(ui.getAccountType() > 1 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.sex)).setText(ui.getSex() == null ? "" : ui.getSex() == 0 ? "女" : "男");
		// Without a head picture URL, the layout's default image stays.
		if (!TextUtils.isEmpty(ui.getHeadImg())) {
			Bitmap bitmap = asyncImage.loadImage(ui.getHeadImg(), new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String url) {
					// The callback can arrive after the screen has closed, and then does nothing.
					if (bitmap != null && !isFinishing()) {
						headphoto.setImageBitmap(bitmap);
					}
				}
			});
			// A cached picture comes back directly and is shown now.
			if (bitmap != null) {
				headphoto.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editInfo:
			editNickname();
			break;
		case R.id.sex:
			// No item is preselected (-1). Picking one closes the dialog and sends only the sex
			// field.
			new AlertDialog.Builder(this).setTitle("性别").setSingleChoiceItems(new String[] { "男", "女" }, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							HashMap<String, Object> entity = new HashMap<String, Object>();
							// Choice 0 (男) is stored as 1 and choice 1 (女) as 0. This matches
							// showUser, which shows 0 as 女 and any other value as 男.
							entity.put("sex", which == 0 ? 1 : 0);
							update(entity);
						}
					}).show();
			break;
		case R.id.headphoto:
			// Request code 1 is the only one onActivityResult accepts; any image type may be
			// picked.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			break;
		case R.id.quitLogin: {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("是否确定退出？");
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					// The login is cleared in AccountManager before the screen closes.
					AccountManager.getInstance().quitLogin();
					finish();
				}
			});
			alert.setNegativeButton("取消", null);
			alert.show();
		}
			break;
		// The title bar's right button, set up only for account types 2 and 3, has no id handled
		// above, so its click lands here and opens the password screen.
		default:
			startActivity(new Intent(this, AlterPassword.class));
			break;
		}
	}

	private void editNickname() {
		View view = View.inflate(this, R.layout.user_info_edit, null);
		final EditText editName = (EditText) view.findViewById(R.id.editName);
		editName.setText(ui.getNickname());
		AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("修改昵称");
		dialog.setView(view);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The text is trimmed first, so a name of spaces only counts as empty.
				String nickname = editName.getText().toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					Toast.makeText(UserInfoActivity.this, "昵称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				HashMap<String, Object> entity = new HashMap<String, Object>();
				entity.put("nickname", nickname);
				update(entity);
			}
		});
		// The cast selects the listener overload of setButton for the null argument.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	/** Sends the changed fields through AccountManager; the stored user and the screen follow the reply. */
	private void update(HashMap<String, Object> entity) {
		// These are put after the caller's field, so the portalId 56, id and account keys always
		// carry these values whatever the caller added.
		entity.put("portalId", 56);
		entity.put("id", ui.getId());
		entity.put("account", ui.getAccount());
		// Dialog id 1 comes from onCreateDialog; the callback removes it whatever the result.
		showDialog(1);
		AccountManager.getInstance().updateUserMsg(UserInfoActivity.this, entity, new Listener<ResultInfo, UserInfo>() {
			@Override
			public void onCallBack(ResultInfo status, UserInfo reply) {
				removeDialog(1);
				// Only a success that also returns a user replaces ui. A success with a null reply
				// is treated as a failure and shows the server message or the fallback text.
				if (status.isSuccess() && reply != null) {
					ui = reply;
					showUser();
					Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UserInfoActivity.this, !TextUtils.isEmpty(status.getMsg()) ? status.getMsg() : "修改失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** The picked picture, scaled to at most 120 px, goes up as a Base64 PNG (AccountManager.headUpload). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a result without a content URI.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Bitmap bitmap = null;
		try {
			// The picked image is read through the content resolver. An IOException leaves bitmap
			// null, as does data that is not an image, and the check below reports both.
			java.io.InputStream in = getContentResolver().openInputStream(data.getData());
			bitmap = android.graphics.BitmapFactory.decodeStream(in);
			in.close();
		} catch (java.io.IOException e) {
		}
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
			return;
		}
		// The scale brings the longer side to at most 120 px and never enlarges. A 480x360 picture
		// gives 120/480 = 0.25 and becomes 120x90; a 100x80 picture gives min(1, 1.2) = 1 and
		// keeps its size.
		float scale = Math.min(1f, 120f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max(1, ...) keeps each side at least 1 px. A 1000x2 picture scales by 0.12 to a
		// height of 0.24, which truncates to 0, and createScaledBitmap rejects zero sizes.
		final Bitmap head = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect.
		head.compress(Bitmap.CompressFormat.PNG, 100, out);
		showDialog(1);
		// The image goes up as Base64 text without line breaks, together with the account.
		AccountManager.getInstance().headUpload(this, ui.getAccount(),
				android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP), new Listener<ResultInfo, String>() {
					@Override
					public void onCallBack(ResultInfo status, String url) {
						removeDialog(1);
						// On success the new URL is stored in ui and saved through AccountManager,
						// and the already scaled bitmap is shown without loading it again.
						if (status.isSuccess() && url != null) {
							ui.setHeadImg(url);
							AccountManager.getInstance().insertOrUpdate(ui);
							headphoto.setImageBitmap(head);
							Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(UserInfoActivity.this, !TextUtils.isEmpty(status.getMsg()) ? status.getMsg() : "修改失败", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		// Every dialog id gets the same AppDialog; the screen asks only for id 1.
		return new AppDialog(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate returned early because no user was logged in.
		if (asyncImage != null) {
			asyncImage.release();
		}
	}
}
