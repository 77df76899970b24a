/*
 * Shows one article in a WebView. onCreate reads the article id and content type from either a
 * deep-link URI or Intent extras, then requests the article detail over HTTP. reply()
 * Base64-decodes the body, fills an asset HTML template, writes it to article.html in the files
 * dir and loads that file. A bottom bar posts a comment with an optional up/down vote, can mirror
 * it to the SINA_WEIBO and TENCENT_WEIBO accounts, toggles the favorite through FavoriteManager
 * and opens the share or comment screens. KeyboardLayout events reach the UI through a Handler,
 * and onDestroy logs the viewing interval.
 */
package com.ng.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.ng.activity.CommentActivity;
import com.ng.activity.home.MainTabActivity;
import com.ng.activity.share.ShareActivity;
import com.ng.activity.share.ShareContent;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.FavoriteManager;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.VideoPlayLogController;
import com.jalnefen.pms.core.pojo.ArticleInfo;
import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLFileUtil;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.KeyboardLayout;

import smc.ng.network.SMCHttpGet;
import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

public class ArticleActivity extends BaseWebBrowserActivity implements QLHttpResult {

	/**
	 * Extra keys read by onCreate when the intent scheme is not the package name.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	public static final String EXTRA_PUSH = "isPush";
	public static final String EXTRA__FEEFLAG = "feeFlag";
	private int id;
	private int contentType;

	/**
	 * Vote sent with a comment: 0 none, 1 up, 2 down. A nonzero vote lets a comment shorter than
	 * two characters be sent.
	 */
	private int diggType;
	private EditText etComment;
	private KeyboardLayout keyboardLayout;
	private Handler handler;
	/**
	 * Stays null until reply() parses the detail. Share, comment list, weibo mirroring and adding
	 * a favorite do nothing while it is null.
	 */
	private ArticleInfo articleInfo;
	/**
	 * Whether a sent comment is also posted to that account; addWeibo reads both flags.
	 */
	private boolean sinaWeiboSelect = false;
	private boolean tengxunWeiboSelect = false;

	/**
	 * Favorite button. Its tag is Boolean true while the article is a favorite, and it stays null
	 * until getFavorite sees status 0 or 1.
	 */
	private View collection;
	private boolean isPush = false;
	/**
	 * startTime is set at the top of onCreate and endTime in onDestroy; together they bound the
	 * logged viewing interval.
	 */
	private Date startTime, endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before any loading starts, so the logged interval includes the time spent fetching
		// the article.
		startTime = new Date(System.currentTimeMillis());
		setScreen(-1);
		setContentView(R.layout.activity_article);
		setShowLoadding(false);
		// The same path reply() writes the rendered template to, so loading this url shows the
		// freshly written article.
		url = "file:///" + getFilesDir() + "/article.html";
		// A scheme equal to the package name marks a deep link. Ids then come from the videoId and
		// videoType query parameters, each 0 when missing or unparsable.
		if (getPackageName().equals(getIntent().getScheme())) {
			Uri uri = getIntent().getData();
			id = Public.parseInt(uri.getQueryParameter("videoId"), 0);
			contentType = Public.parseInt(uri
					.getQueryParameter("videoType"), 0);
		} else {
			id = getIntent().getIntExtra(EXTRA_ID, 0);
			contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 0);
		}
		// When true, getArticle adds push=1 to the request.
		isPush = getIntent().getBooleanExtra(EXTRA_PUSH, false);
		// initView must run before getFavorite, because getFavorite sets the tag and background on
		// the collection view that initView finds.
		initView();
		initWebView();
		showLoaddingMask();
		getArticle();
		// The keyboard listener registered in initView posts to this handler.
		initHandler();
		getFavorite();

	}

	@Override
	public void onDestroy() {
		endTime = new Date(System.currentTimeMillis());
		if (startTime != null && endTime != null) {
			// Saves the article id and type with the start and end times as Public.formatter
			// strings; the other arguments are null.
			VideoPlayLogController.save(id, contentType,
					null,null,Public.formatter.format(startTime), Public.formatter.format(endTime), null);
		}
		super.onDestroy();

	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// KEYBOARD_STATE_SHOW swaps share and favorite for the comment controls and re-applies
				// the sina selection. KEYBOARD_STATE_HIDE restores the default bar.
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					findViewById(R.id.ly_banner).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_comment_send).setVisibility(
							View.VISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
					findViewById(R.id.btn_collection).setVisibility(
							View.INVISIBLE);
					etComment.setBackgroundResource(R.drawable.edit_comment_activity);
					if (sinaWeiboSelect) {
						findViewById(R.id.btn_comment_sina)
								.setBackgroundResource(R.drawable.btn_sina_select);
					} else {
						findViewById(R.id.btn_comment_sina)
								.setBackgroundResource(R.drawable.btn_sina_unselect);
					}

					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					findViewById(R.id.ly_banner).setVisibility(View.GONE);
					findViewById(R.id.btn_comment_send).setVisibility(
							View.INVISIBLE);
					findViewById(R.id.btn_share)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.btn_collection).setVisibility(
							View.VISIBLE);

					etComment
							.setBackgroundResource(R.drawable.edit_comment_default);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 腾讯、新浪分享
	 */
	public void addWeibo() {
		// Only runs when a user is logged in and the article has loaded. Each selected account
		// gets "#name#comment", e.g. "#News#nice" for name News and text nice. Each callback
		// toasts the result and re-enables etComment, which the send click disabled.
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null && articleInfo != null) {
			String content = "#" + articleInfo.getArticleName() + "#"
					+ etComment.getText().toString();
			if (sinaWeiboSelect) {
				Public.addWeibo(this, articleInfo.getId(), contentType, content,
						articleInfo.getHorizontalPic(), WeiboType.SINA_WEIBO,
						new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								QLToastUtils.showToast(ArticleActivity.this,
										status ? "新浪微博分享成功" : "新浪微博分享失败");
								etComment.setEnabled(true);
							}
						});
			}
			if (tengxunWeiboSelect) {
				Public.addWeibo(this, articleInfo.getId(), contentType, content,
						articleInfo.getHorizontalPic(),
						WeiboType.TENCENT_WEIBO, new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								QLToastUtils.showToast(ArticleActivity.this,
										status ? "腾讯微博分享成功" : "腾讯微博分享失败");
								etComment.setEnabled(true);
							}
						});
			}
		}
	}

	/**
	 * Click handler for the bar buttons, chosen by view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			// Back from a deep-link launch starts MainTabActivity before finishing.
			if (getPackageName().equals(getIntent().getScheme())) {
				startActivity(new Intent(this, MainTabActivity.class));
			}
			finish();
			break;
		case R.id.btn_comment_list:
			if(articleInfo != null){
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("contentId", id);
				intent.putExtra("contentType", contentType);
				intent.putExtra("contentName",articleInfo.getArticleName());
				startActivity(intent);
			}
			

			break;
		case R.id.btn_comment_send:
			// The comment needs at least two characters unless a vote is set. Example: an empty
			// text with diggType 1 passes, while "a" with diggType 0 is stopped here.
			if (etComment.getText().length() < 2 && diggType == 0) {
				QLToastUtils.showToast(this, "请认真填写评论内容！");
				break;
			}
			// Mirroring to weibo and hiding the keyboard happen only when saveComment returns
			// true.
			if (Public.saveComment(ArticleActivity.this, etComment.getText()
					.toString(), diggType, id, contentType, etComment)) {
				addWeibo();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// Reached on every send that passes the length check, whether or not saveComment
			// succeeded.
			etComment.setEnabled(false);
			break;
		// Up and down exclude each other: pressing one resets the other's background. Pressing the
		// active one again clears the vote to 0, while pressing up when the vote is 2 switches it
		// straight to 1.
		case R.id.btn_up:
			findViewById(R.id.btn_down).setBackgroundResource(
					R.drawable.btn_down_selector);
			if (diggType == 1) {
				diggType = 0;
				findViewById(R.id.btn_up).setBackgroundResource(
						R.drawable.btn_up_selector);
			} else {
				findViewById(R.id.btn_up).setBackgroundResource(
						R.drawable.btn_up_pressed);
				diggType = 1;
			}
			break;
		case R.id.btn_down:
			findViewById(R.id.btn_up).setBackgroundResource(
					R.drawable.btn_up_selector);
			if (diggType == 2) {
				diggType = 0;
				findViewById(R.id.btn_down).setBackgroundResource(
						R.drawable.btn_down_selector);
			} else {
				findViewById(R.id.btn_down).setBackgroundResource(
						R.drawable.btn_down_pressed);
				diggType = 2;
			}
			break;
		case R.id.btn_comment_sina:
			doSinaWeiboBtn();
			break;
		case R.id.btn_comment_tengxun:
			doTengxunWeiboBtn();
			break;
		case R.id.btn_share:
			if (articleInfo == null) {
				break;
			}
			// The share text is three parts around the article name. The sharer id is -1 when
			// nobody is logged in.
			String[] content = { "我在用移动TV，《", articleInfo.getArticleName(),
					"》非常有趣，与你分享。" };
			UserInfo ui = AccountManager.getInstance().getUserInfo();
			int i = ui != null ? ui.getId() : -1;
			ShareContent sc = new ShareContent(content,
					articleInfo.getHorizontalPic(), i, articleInfo.getId(),
					contentType);
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("shareContent", sc);
			startActivity(intent);
			break;
		case R.id.btn_collection:
			// Tag true means the article is a favorite, so this click removes it. The background
			// changes before the server answers, and the callback puts it back on failure, showing
			// the server message or "操作失败" when that is null.
			if ((collection.getTag() != null)
					&& ((Boolean) collection.getTag())) {
				collection.setBackgroundResource(R.drawable.btn_collection_selector);
				FavoriteManager.getInstance().delete(this, id, contentType,
						new Listener<ResultInfo, Void>() {

							@Override
							public void onCallBack(ResultInfo status,
									Void reply) {
								if (status.isSuccess()) {
									collection
											.setBackgroundResource(R.drawable.btn_collection_selector);
									QLToastUtils.showToast(ArticleActivity.this,
											"已取消收藏");
									collection.setTag(false);
								} else {
									QLToastUtils.showToast(ArticleActivity.this,
											status.getMsg() == null ? "操作失败"
													: status.getMsg());
									collection
											.setBackgroundResource(R.drawable.btn_collection_pressed);
									collection.setTag(true);

								}
							}
						});
			} else {
				// Adding needs a logged-in user and a loaded article; otherwise the click changes
				// nothing. The background is set pressed at once, and a failed save reverts it
				// with tag false.
				UserInfo userInfo = AccountManager.getInstance().getUserInfo();
				if (userInfo != null && articleInfo != null) {
					int uid = AccountManager.getInstance().getUserInfo()
							.getId();
					collection
							.setBackgroundResource(R.drawable.btn_collection_pressed);
					FavoriteInfo info = new FavoriteInfo(
							articleInfo.getArticleName(), uid, id,
							contentType, articleInfo.getHorizontalPic());
					FavoriteManager.getInstance().saveFavorite(this, info,
							new Listener<ResultInfo, Void>() {

								@Override
								public void onCallBack(ResultInfo status,
										Void reply) {
									if (status.isSuccess()) {
										collection
												.setBackgroundResource(R.drawable.btn_collection_pressed);
										QLToastUtils.showToast(ArticleActivity.this,
												"已加入收藏夹");
										collection.setTag(true);
									} else {
										collection
												.setBackgroundResource(R.drawable.btn_collection_selector);
										QLToastUtils.showToast(ArticleActivity.this,
												status.getMsg() == null ? "操作失败"
														: status.getMsg());
										collection.setTag(false);
									}
								}
							});
				}
			}

			break;

		}
	}

	/**
	 * When a logged-in user's SINA_WEIBO account is not authorized, getWeibo is asked for it, and
	 * its callback sets sinaWeiboSelect to the result and redraws the button. The flag is also
	 * flipped below on every click, whatever the authorization path.
	 */
	private void doSinaWeiboBtn() {
		WeiboManager mgr = new WeiboManager(this);
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null) {
			if (!mgr.isAuthorize(userInfo.getId(), WeiboType.SINA_WEIBO)) {
				mgr.getWeibo(userInfo.getId(), WeiboType.SINA_WEIBO,
						new WeiboListener<Boolean, Weibo>() {

							@Override
							public void onCallBack(Boolean status, Weibo reply) {
								sinaWeiboSelect = status;
								if (sinaWeiboSelect) {
									findViewById(R.id.btn_comment_sina)
											.setBackgroundResource(
													R.drawable.btn_sina_select);
								} else {
									findViewById(R.id.btn_comment_sina)
											.setBackgroundResource(
													R.drawable.btn_sina_unselect);
								}
							}
						});
			}
		}
		sinaWeiboSelect = !sinaWeiboSelect;
		if (sinaWeiboSelect) {
			findViewById(R.id.btn_comment_sina).setBackgroundResource(
					R.drawable.btn_sina_select);
		} else {
			findViewById(R.id.btn_comment_sina).setBackgroundResource(
					R.drawable.btn_sina_unselect);
		}
	}

	/**
	 * Same flow as doSinaWeiboBtn for TENCENT_WEIBO. The callback sets tengxunWeiboSelect to the
	 * authorization result, and the unconditional flip below runs on every click.
	 */
	private void doTengxunWeiboBtn() {
		WeiboManager mgr = new WeiboManager(this);
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null
				&& !mgr.isAuthorize(userInfo.getId(), WeiboType.TENCENT_WEIBO))
			mgr.getWeibo(userInfo.getId(), WeiboType.TENCENT_WEIBO,
					new WeiboListener<Boolean, Weibo>() {

						@Override
						public void onCallBack(Boolean status, Weibo reply) {
							tengxunWeiboSelect = status;
							if (tengxunWeiboSelect) {
								findViewById(R.id.btn_comment_tengxun)
										.setBackgroundResource(
												R.drawable.btn_tengxun_weibo_pressed);
							} else {
								findViewById(R.id.btn_comment_tengxun)
										.setBackgroundResource(
												R.drawable.btn_tengxun_weibo_default);
							}
						}
					});
		tengxunWeiboSelect = !tengxunWeiboSelect;
		if (tengxunWeiboSelect) {
			findViewById(R.id.btn_comment_tengxun).setBackgroundResource(
					R.drawable.btn_tengxun_weibo_pressed);
		} else {
			findViewById(R.id.btn_comment_tengxun).setBackgroundResource(
					R.drawable.btn_tengxun_weibo_default);
		}
	}

	private void initView() {
		// The comment field has the view id btn_comment.
		etComment = (EditText) findViewById(R.id.btn_comment);
		webView = (WebView) findViewById(R.id.webView);
		keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		keyboardLayout
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

					@Override
					public void onKeyBoardStateChange(int state) {
						// Any state other than show or hide is dropped.
						switch (state) {
						// KEYBOARD_STATE_HIDE falls through, so both states are forwarded with the state as
						// the message code.
						case KeyboardLayout.KEYBOARD_STATE_HIDE:

						case KeyboardLayout.KEYBOARD_STATE_SHOW:
							handler.sendEmptyMessage(state);
							break;
						}
					}
				});
		collection = findViewById(R.id.btn_collection);
	}

	private void getFavorite() {
		// -1 stands for no logged-in user.
		int uid = -1;
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null) {
			uid = AccountManager.getInstance().getUserInfo().getId();
		}
		int status = FavoriteManager.getInstance().isFavorite(uid,
				56, id, contentType);
		// Status 1 means favorite and 0 means not. Any other value leaves the tag null and the
		// background unchanged, so a later click takes the add path.
		if (status == 1) {
			collection.setTag(true);
			collection.setBackgroundResource(R.drawable.btn_collection_pressed);
		} else if (status == 0) {
			collection.setTag(false);
			collection.setBackgroundResource(R.drawable.btn_collection_selector);
		}
	}

	/**
	 * Opens the comment list without the article name and without waiting for the article to load,
	 * unlike the btn_comment_list case in onClick.
	 */
	public void onCommentBtnClick(View view) {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("contentId", id);
		intent.putExtra("contentType", contentType);
		startActivity(intent);
	}

	/**
	 * Steps back in the WebView history, or shows a toast when there is nothing to go back to.
	 */
	protected void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			QLToastUtils.showToast(this, "不能继续退了！");
		}
	}

	/**
	 * Steps forward in the WebView history, or shows a toast when there is nothing to go forward
	 * to.
	 */
	protected void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		} else {
			QLToastUtils.showToast(this, "不能继续前进了！");
		}
	}

	protected void refresh() {
		webView.reload();
	}

	private void getArticle() {
		// The response comes back to this activity's reply() through QLHttpResult.
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/article/article_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("contentType", contentType);
		if (isPush) {
			entity.put("push", "1");
		}
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {
		// A null reply message leaves articleInfo unchanged and the loading mask in place.
		if (reply.getReplyMsg() != null) {
			articleInfo = Public.getGson().fromJson(
					reply.getReplyMsgAsString(), ArticleInfo.class);
			if (articleInfo != null) {
				// The article body arrives Base64-encoded and is decoded before it goes into the
				// template.
				articleInfo.setArticleContent(EncryptUtils
						.getBase64Decrypt(articleInfo.getArticleContent()));
				QLLog.e("文章内容 = " + articleInfo.getArticleContent());
				String tmp = QLFileUtil.getFromAssets(this,"article_tmp.htm",false);
				String configFile = getFilesDir() + "/article.html";
				tmp = tmp.replace("_title_", articleInfo.getArticleName());
				tmp = tmp.replace("_createTime_",
						Public.formatter.format(articleInfo.getCreateTime()));
				tmp = tmp.replace("_content_", articleInfo.getArticleContent());
				tmp = tmp.replace("_from_",
						articleInfo.getCopyright() == null ? "示例传媒"
								: articleInfo.getCopyright());

				// 给每个 <img> 标签包上 <center>，插入位置按已插入的文本长度偏移
				StringBuffer strBuf = new StringBuffer(tmp);
				String head = "<center> ";
				String end = " </center>";
				int count = 0;
				// Positions come from the unmodified tmp, and each earlier tag adds 19 characters
				// (9 head plus 10 end) to strBuf. Example with "a<img x>b<img y>": the first tag
				// at 1 gets head at 1 and end at 8+9=17. The second tag at 9 gets head at 9+19=28.
				for (int i = tmp.indexOf("<img"); i > -1; i = tmp
						.indexOf("<img", i)) {
					strBuf.insert(i + (head.length() + end.length())
							* (count), head);
					// The next search starts from this '>', so the text of the tag just wrapped is
					// not matched again.
					i = tmp.indexOf(">", i);
					strBuf.insert(i + 1 + (head.length() + end.length())
							* (count) + head.length(), end);
					count++;
				}
				tmp = strBuf.toString();
				// Appended after the template, so the style is the last thing in the written file.
				tmp = tmp + "<style> strong{ font-weight:bold!important; } </style>";
				QLFileUtil.writeStringToFile(configFile, tmp);
				// Loaded only after the file is written, and the loading mask is removed only once
				// an article has been rendered.
				webView.loadUrl(url);
				removeLoaddingMask();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key in a deep-link launch starts MainTabActivity and finishes, and the event
		// still goes on to super.onKeyDown.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& getPackageName().equals(getIntent().getScheme())) {
			startActivity(new Intent(this, MainTabActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
