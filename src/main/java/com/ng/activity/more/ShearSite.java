/*
 * Lets a signed-in user write a share text, optionally with an image or a recorded video, save it
 * to the server as a post, and cross-post it to the Sina and Tencent weibo accounts they have
 * selected. onCreate reads the share type and attachments from the launching intent and preselects
 * accounts that are already bound into map; clicks toggle accounts or start sending. sendContent
 * saves the optional video and then the post on a background thread, queues the video upload on
 * success, and hands the text to send2weibo. send2weibo finishes the activity once each selected
 * account has answered, and dialog DIALOG_ID covers both stages.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.activity.share.ShareManager;
import com.ng.data.manager.AccountManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.upload.core.UploadInfo;
import com.ng.upload.ui.UploadActivity;
import com.ng.util.AppDialog;
import com.jalnefen.pms.controller.OriginalVideoController;
import com.jalnefen.pms.controller.WeiboController;
import com.jalnefen.pms.core.pojo.OriginalVideo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.core.pojo.WeiboInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.BitmapCache;

import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

public class ShearSite extends ActActivity implements View.OnClickListener {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_CONTENT = "content";
	/**
	 * Share types read from EXTRA_TYPE: text only, text plus the image at the "path" extra, or
	 * text plus the video described by the UploadInfo in the "info" extra, with that video's local
	 * thumbnail as its image.
	 */
	public static final int TYPE_SHARE_CONTENT = 1;
	public static final int TYPE_SHARE_CONTENT_AND_IMAGE = 2;
	public static final int TYPE_SHARE_CONTENT_AND_VIDEO = 3;

	private int type = TYPE_SHARE_CONTENT;
	/**
	 * Stays -1 when no user is signed in at onCreate, and is the key for looking up bound weibo
	 * accounts.
	 */
	private int userId = -1;
	/**
	 * Read from the "info" extra for both non-text types; for video its directory, file name and
	 * thumbnail are used, and the server video id is written into it before it is passed to the
	 * upload service.
	 */
	private UploadInfo info;
	private String imagePath;
	/**
	 * Prefix from EXTRA_CONTENT, never null after onCreate, joined with a space before the typed
	 * text when sharing.
	 */
	private String content = null;

	private EditText edit;
	private TextView tvCount;
	private WeiboManager weiboManager;

	private ImageView authSinaWeibo, authQQWeibo, authRRWeibo;
	/**
	 * Accounts currently selected for cross-posting; a key is present only while its weibo object
	 * is held, and the icon images are kept in step with it.
	 */
	private final Map<WeiboType, Weibo> map = new HashMap<WeiboType, Weibo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActTitleHandler dh = new ActTitleHandler();
		setAbsHandler(dh);
		setTitle("视频信息");
		setContentView(R.layout.shear_site);
		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SHARE_CONTENT);
		if (type == TYPE_SHARE_CONTENT) {
			findViewById(R.id.iconLayout).setVisibility(View.GONE);
		} else {
			info = (UploadInfo) getIntent().getSerializableExtra("info");
			// Example: type 2 takes the "path" extra, while type 3 takes the thumbnail path stored
			// in info.
			imagePath = type == TYPE_SHARE_CONTENT_AND_IMAGE ? getIntent().getStringExtra("path") : info.getLocalImageFilePath();
			ImageView icon = (ImageView) findViewById(org.ql.weibo.R.id.icon);
			Bitmap bitmap = BitmapCache.getInstance().getSdCardImage(this,
					imagePath, 4);
			icon.setImageBitmap(bitmap);
			TextView typeText = (TextView) findViewById(R.id.type);
			typeText.setText(type == TYPE_SHARE_CONTENT_AND_VIDEO ? "视频上传："
					: "图片上传：");

		}

		edit = (EditText) findViewById(R.id.edit);
		// The prefill happens before the watcher is added, so the count label is first updated
		// only when the text changes.
		edit.setText(getIntent().getStringExtra("text"));

		UserInfo ui = AccountManager.getInstance().getUserInfo();
		userId = ui != null ? ui.getId() : -1;

		content = getIntent().getStringExtra(EXTRA_CONTENT);
		if (content == null) {
			content = "";
		}

		weiboManager = new WeiboManager(this);

		edit = (EditText) findViewById(R.id.edit);
		tvCount = (TextView) findViewById(R.id.tvCount);

		authSinaWeibo = (ImageView) findViewById(R.id.authSinaWeibo);
		authQQWeibo = (ImageView) findViewById(R.id.authQQWeibo);
		authRRWeibo = (ImageView) findViewById(R.id.authRRWeibo);

		authSinaWeibo.setOnClickListener(this);
		authQQWeibo.setOnClickListener(this);
		authRRWeibo.setOnClickListener(this);

		findViewById(R.id.share).setOnClickListener(this);
		edit.addTextChangedListener(new TextWatcher() {// 可输入文字字数

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						// Shows what is left of a budget of 100 units as measured by getStrLenght,
						// e.g. 30 Chinese characters leave 70.
						int count = getStrLenght(edit.getText().toString());
						tvCount.setText("还可以输入" + (100 - count) + "个字");
					}
				});
		// Must run after the icon views are looked up, since it sets their images.
		initWeiboMap();
	}

	/**
	 * Preselects each account WeiboManager already holds for userId and sets its icon to the
	 * selected image; an account it does not hold gets the unselected image and stays out of map.
	 */
	private void initWeiboMap() {
		Weibo weibo = weiboManager.getWeibo(userId, WeiboType.SINA_WEIBO);
		if (weibo != null) {
			map.put(WeiboType.SINA_WEIBO, weibo);
			authSinaWeibo.setImageResource(R.drawable.btn_sina_select);
		} else {
			authSinaWeibo.setImageResource(R.drawable.btn_sina_unselect);
		}
		weibo = weiboManager.getWeibo(userId, WeiboType.TENCENT_WEIBO);
		if (weibo != null) {
			map.put(WeiboType.TENCENT_WEIBO, weibo);
			authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_pressed);
		} else {
			authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_default);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tapping a selected account only deselects it; tapping an unselected one asks
		// WeiboManager for it asynchronously and selects it only if the callback returns a
		// non-null account.
		case R.id.authQQWeibo:
			if (map.containsKey(WeiboType.TENCENT_WEIBO)) {
				map.remove(WeiboType.TENCENT_WEIBO);
				authQQWeibo
						.setImageResource(R.drawable.btn_tengxun_weibo_default);
			} else {
				weiboManager.getWeibo(userId, WeiboType.TENCENT_WEIBO,
						new WeiboListener<Boolean, Weibo>() {
							@Override
							public void onCallBack(Boolean status, Weibo reply) {
								if (reply != null) {
									map.put(WeiboType.TENCENT_WEIBO, reply);
									authQQWeibo
											.setImageResource(R.drawable.btn_tengxun_weibo_pressed);
								}
							}
						});
			}
			break;
		case R.id.authSinaWeibo:
			if (map.containsKey(WeiboType.SINA_WEIBO)) {
				map.remove(WeiboType.SINA_WEIBO);
				authSinaWeibo.setImageResource(R.drawable.btn_sina_unselect);
			} else {
				weiboManager.getWeibo(userId, WeiboType.SINA_WEIBO,
						new WeiboListener<Boolean, Weibo>() {
							@Override
							public void onCallBack(Boolean status, Weibo reply) {
								if (reply != null) {
									map.put(WeiboType.SINA_WEIBO, reply);
									authSinaWeibo
											.setImageResource(R.drawable.btn_sina_select);
								}
							}
						});
			}
			break;
		case R.id.share:
			// The local content shadows the field; the shared text becomes the field prefix, a
			// space, then the typed text, and empty input only shows a prompt toast.
			String content = edit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入分享文字", Toast.LENGTH_LONG).show();
			} else {
				sendContent(this.content + " " + content);
			}
			break;
		default:
			break;
		}
	}

	private void sendContent(final String content) {

		// When this returns null nothing is sent and no dialog is shown.
		UserInfo ui = AccountManager.getInstance().getUserInfo(this, true);
		if (ui != null) {

			new AsyncTask<Void, Void, ResultInfo>() {

				@Override
				protected ResultInfo doInBackground(Void... params) {
					// Stays 0 for non-video types; for video it becomes the id the server returns
					// for the saved video, which links the post and the upload.
					int videoId = 0;
					if (type == TYPE_SHARE_CONTENT_AND_VIDEO) {
						String videoMp4 = info.getUploadDirectoyPath() + "/"
								+ info.getVideoFileName();
						// The video is saved before the post so that its id exists; if the save
						// returns null, no post is made and a failure result is returned instead.
						OriginalVideo ov = new OriginalVideo();
						ov.setDescription(content);
						ov.setUserId(ui.getId());
						ov.setVideoSrc(videoMp4);
						OriginalVideo ovReply = OriginalVideoController.save(
								ShearSite.this, ov);
						if (ovReply != null) {
							QLLog.v("", "videoId1=" + videoId);
							videoId = ovReply.getId();
							QLLog.v("", "videoId2=" + videoId);
						} else {
							ResultInfo ri = new ResultInfo();
							ri.setSuccess(false);
							ri.setMsg("操作失败!");
							return ri;
						}

					}
					QLLog.v("", "videoId3=" + videoId);
					WeiboInfo wi = new WeiboInfo();
					wi.setNickname(ui.getNickname());
					wi.setUserId(ui.getId());
					wi.setPortalId(56);
					wi.setWeiboContent(content);
					if (type != TYPE_SHARE_CONTENT) {
						wi.setPicPath(imagePath);
					}
					if (type == TYPE_SHARE_CONTENT_AND_VIDEO) {
						wi.setVideoId(videoId);
						// Writing the id into info matters because this same object is handed to
						// the upload service in onPostExecute.
						info.setVideoId(videoId);
					}
					boolean bool = WeiboController.save(ShearSite.this, wi);
					ResultInfo ri = new ResultInfo();
					ri.setSuccess(bool);
					ri.setMsg(bool ? "正在上传中，请到“设置-我的视频”查看视频状态" : "分享失败!");
					return ri;
				}

				@Override
				protected void onPostExecute(ResultInfo result) {
					super.onPostExecute(result);
					removeDialog(DIALOG_ID);
					Toast.makeText(ShearSite.this, result.getMsg(),
							Toast.LENGTH_LONG).show();
					// The upload is queued only for a successful video share.
					if (result.isSuccess()
							&& type == TYPE_SHARE_CONTENT_AND_VIDEO) {
						Intent intent = UploadActivity
								.getUploadIntent(ShearSite.this);
						intent.putExtra("extra.add.uploadinfo",
								info);
						startService(intent);
						Toast.makeText(ShearSite.this, "添加了一个上传任务",
								Toast.LENGTH_LONG).show();
					}
					// A successful share with no account selected finishes here. In every other
					// case, a failed save included, send2weibo runs, and it finishes the activity
					// only when an account is selected, so a failure with no selection leaves the
					// screen open for another try.
					if (result.isSuccess() && map.isEmpty()) {
						finish();
					} else {
						send2weibo(content, imagePath);
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showDialog(DIALOG_ID);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute();

		}

	}

	private static final int DIALOG_ID = 100;
	/**
	 * Completion flags for Sina (index 0) and Tencent (index 1); an account that is not selected
	 * counts as done.
	 */
	private boolean[] boolDialog = { false, false };

	private void send2weibo(String content, String imgPath) {
		if (!map.isEmpty()) {
			// Both flags start true and only a selected account's flag is cleared before posting,
			// so isCompleted waits just for accounts actually posted to. Example: with only
			// Tencent selected the flags are {true, false}, and its callback makes them {true,
			// true}, which removes the dialog and finishes.
			showDialog(DIALOG_ID);
			boolDialog[0] = true;
			boolDialog[1] = true;
			Weibo sinaWeibo = map.get(WeiboType.SINA_WEIBO);
			if (sinaWeibo != null) {
				boolDialog[0] = false;
				// Each account's text gets a suffix from ShareManager specific to that account.
				sinaWeibo.addWeibo(
						content
								+ ShareManager
										.getAppWeiboName(1118481),
						imgPath, new WeiboListener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								boolDialog[0] = true;
								isCompleted();
								Toast.makeText(
										ShearSite.this,
										status ? "新浪微博分享成功"
												: "新浪微博分享失败",
										Toast.LENGTH_LONG).show();
							}
						});
			}
			Weibo tentcentWeibo = map.get(WeiboType.TENCENT_WEIBO);
			if (tentcentWeibo != null) {
				boolDialog[1] = false;
				tentcentWeibo.addWeibo(
						content
								+ ShareManager
										.getAppWeiboName(2236962),
						imgPath, new WeiboListener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								boolDialog[1] = true;
								isCompleted();

								Toast.makeText(
										ShearSite.this,
										status ? "腾讯微博分享成功"
												: "腾讯微博分享失败",
										Toast.LENGTH_LONG).show();
							}
						});
			}
		}
	}

	/**
	 * Called from each account callback; it finishes only when every flag is true, so with both
	 * accounts selected the first reply leaves the dialog up.
	 */
	private synchronized void isCompleted() {
		boolean bool = true;
		for (boolean b : boolDialog) {
			if (!b) {
				bool = false;
				break;
			}
		}
		if (bool) {
			removeDialog(DIALOG_ID);
			finish();
		}
	}

	/**
	 * The id is ignored, so DIALOG_ID and any other id get the same non-default AppDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		return new AppDialog(this, false);
	}

	/**
	 * Measures text in units where a character that GB2312 encodes as two bytes counts as one and
	 * a single-byte character counts as half, rounded up. Re-decoding the GB2312 bytes as
	 * ISO-8859-1 yields one char per byte, so length() is the byte count. Example: "ab中" is 4
	 * bytes, giving 2, and "abc" is 3 bytes, giving 1.5, rounded to 2. If the encoding is
	 * unavailable the original char count is used, and null gives 0.
	 */
	public static int getStrLenght(String content) {
		if (content != null) {

			try {
				content = new String(content.getBytes("gb2312"), "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			double l = 0;
			// True only for an odd length, which is rounded up by adding 1 to the integer half.
			if (content.length() / 2.0 > content.length() / 2) {
				l = content.length() / 2 + 1;
			} else {
				l = content.length() / 2;
			}
			return (int) l;
		} else {
			return 0;
		}

	}
}
