/*
 * Shows one gathered news article in a WebView and lets the user comment, vote, share, favorite it
 * and cross-post the comment to Sina or Tencent Weibo. onCreate reads the article id, content type
 * and push flag from the intent, then requests the article detail over HTTP. reply() receives the
 * result, fills an HTML template from assets and writes it to article.html under the files
 * directory, which the WebView then loads through the url field. Keyboard show and hide events
 * pass through a Handler to swap the comment bar's controls. The view time from onCreate to
 * onDestroy is saved through VideoPlayLogController.
 */
package com.ng.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.ng.activity.CommentActivity;
import com.ng.activity.share.ShareActivity;
import com.ng.activity.share.ShareContent;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.FavoriteManager;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.VideoPlayLogController;
import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.GatherNews;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLFileUtil;
import org.ql.utils.QLToastUtils;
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

/**
 * The EXTRA_ID and EXTRA_CONTENT_TYPE keys name the incoming intent extras and are also reused as
 * the query parameter names in getArticle.
 */
public class GatherArticleActivity extends BaseWebBrowserActivity implements QLHttpResult {
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	public static final String EXTRA_PUSH = "isPush";
	/**
	 * Null until reply() parses the server result, so each action that needs the title or picture
	 * checks it first.
	 */
	private GatherNews articleInfo;
	private int id;
	private EditText etComment;
	private boolean sinaWeiboSelect = false;
	private boolean tengxunWeiboSelect = false;
	/**
	 * Vote state for the comment: 0 for no vote, 1 for up, 2 for down; the btn_up and btn_down
	 * cases in onClick keep it and the two button backgrounds in step.
	 */
	private int diggType;
	private KeyboardLayout keyboardLayout;
	private Handler handler;
	private int contentType;
	/**
	 * Its tag holds a Boolean favorite state; a null tag (status not yet known) is treated as not
	 * favorited.
	 */
	private View collection;
	private boolean isPush = false;
	private Date startTime;
	private Date endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime=new Date(System.currentTimeMillis());
		 setScreen(-1);
		setContentView(R.layout.activity_article);
		setShowLoadding(false);
		// Must match the configFile path that reply() writes, because the WebView loads this URL
		// after the template is filled.
		url = "file:///" + getFilesDir() + "/article.html";
		id = getIntent().getIntExtra(EXTRA_ID, 0);
		contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 0);
		isPush = getIntent().getBooleanExtra(EXTRA_PUSH, false);
		initView();
		initWebView();
		// The mask stays until reply() has loaded a parsed article; a null or unparsable reply
		// leaves it in place.
		showLoaddingMask();
		getArticle();
		initHandler();
		getFavorite();
	}
	@Override
	public void onDestroy(){
		endTime=new Date(System.currentTimeMillis());
		if (startTime!=null&&endTime!=null) {
			// Logs the viewing interval for this content id and type. endTime was just set, and
			// startTime is set in onCreate, so both dates exist by this point.
			VideoPlayLogController.save(id, contentType, null, null, Public.formatter.format(startTime), Public.formatter.format(endTime), null);
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Receives the keyboard state codes that the KeyboardLayout listener in initView forwards
		// as message.what and swaps the comment bar layout to match.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					// With the keyboard up, the banner and send button appear and share and
					// favorite are hidden. The Sina button's background is refreshed from
					// sinaWeiboSelect.
					findViewById(R.id.ly_banner).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_comment_send).setVisibility(
							View.VISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
					findViewById(R.id.btn_collection).setVisibility(
							View.INVISIBLE);
					etComment
							.setBackgroundResource(R.drawable.edit_comment_activity);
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
					findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_collection).setVisibility(
							View.VISIBLE);
					etComment
							.setBackgroundResource(R.drawable.edit_comment_default);
					break;
				default:
					break;
				}
			};
		};
	}

	public void addWeibo() {
		// Posts only when a user is logged in and the article has loaded. The text is the title
		// wrapped in '#' signs followed by the comment. For example, a title "News" and a comment
		// "great" become "#News#great". One post is made per selected Weibo type.
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null && articleInfo != null) {
			String content = "#" + articleInfo.getNewsTitle() + "#"
					+ etComment.getText().toString();
			if (sinaWeiboSelect) {
				Public.addWeibo(GatherArticleActivity.this, articleInfo.getId(),
						contentType, content, articleInfo.getPicUrl(),
						WeiboType.SINA_WEIBO, new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								QLToastUtils.showToast(
										GatherArticleActivity.this,
										status.booleanValue() ? "新浪微博分享成功"
												: "新浪微博分享失败");
								// The comment field was disabled when the comment was sent; this
								// callback enables it again.
								etComment.setEnabled(true);
							}
						});
			}
			if (tengxunWeiboSelect) {
				Public.addWeibo(GatherArticleActivity.this, articleInfo.getId(),
						contentType, content, articleInfo.getPicUrl(),
						WeiboType.TENCENT_WEIBO, new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								QLToastUtils.showToast(
										GatherArticleActivity.this,
										status.booleanValue() ? "腾讯微博分享成功"
												: "腾讯微博分享失败");
								etComment.setEnabled(true);
							}
						});
			}
		}
	}

	public void onClick(final View view) {

		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_comment_list:
			if (articleInfo != null) {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("contentId", id);
				intent.putExtra("contentType",
						contentType);
				intent.putExtra("contentName",
						articleInfo.getNewsTitle());
				startActivity(intent);
			}
			break;
		case R.id.btn_comment_send:
			// 如果没字，没有选择赞或者踩
			if (etComment.getText().length() < 2 && diggType == 0) {
				QLToastUtils.showToast(this, "请认真填写评论内容！");
				break;
			}

			// Only when saveComment reports true is the field locked, the comment cross-posted and
			// the soft keyboard hidden.
			if (Public.saveComment(this, etComment.getText().toString(),
					diggType, id, contentType, etComment)) {
				etComment.setEnabled(false);
				addWeibo();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case R.id.btn_up:

			// Pressing up first resets the down button, because the two votes exclude each other.
			// A second press on up clears the vote: diggType goes 0 to 1, then back to 0.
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
			// Mirror of btn_up. For example, up then down takes diggType from 1 to 2 and restores
			// the up button's normal background.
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
			// 选择评论页中的分享按钮，分享到腾讯微博
			doTengxunWeiboBtn();
			break;
		case R.id.btn_share:
			if (articleInfo == null) {
				break;
			}
			// The share text is built in three pieces with the article title in the middle;
			// ShareContent receives the array as is.
			String[] content = new String[3];
			content[0] = "我在用移动TV，《";
			content[1] = articleInfo.getNewsTitle();
			content[2] = "》非常有趣，与你分享。";
			// -1 stands for "no logged-in user" when the share is built.
			int userId = -1;
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			if (userInfo != null) {
				userId = userInfo.getId();
			}
			ShareContent shareContent = new ShareContent(content,
					articleInfo.getPicUrl(), userId, articleInfo.getId(),
					contentType);
			Intent intent1 = new Intent(this, ShareActivity.class);
			intent1.putExtra("shareContent", shareContent);
			startActivity(intent1);
			break;
		case R.id.btn_collection:
			// The background changes at once, before the server answers. The callback then sets it
			// again and updates the tag from the result, so a failed delete puts back the
			// favorited look and a true tag.
			if (collection.getTag() != null && (Boolean) collection.getTag()) {
				collection
						.setBackgroundResource(R.drawable.btn_collection_selector);
				FavoriteManager.getInstance().delete(this, id, contentType,
						new Listener<ResultInfo, Void>() {

							@Override
							public void onCallBack(ResultInfo status,
									Void reply) {
								if (status.isSuccess()) {
									collection
											.setBackgroundResource(R.drawable.btn_collection_selector);
									QLToastUtils.showToast(
											GatherArticleActivity.this, "已取消收藏");
									collection.setTag(false);
								} else {
									QLToastUtils.showToast(
											GatherArticleActivity.this,
											status.getMsg() == null ? "操作失败"
													: status.getMsg());
									collection
											.setBackgroundResource(R.drawable.btn_collection_pressed);
									collection.setTag(true);
								}

							}
						});
			} else {
				UserInfo userInfo2 = AccountManager.getInstance()
						.getUserInfo();
				// Adding a favorite needs a logged-in user and a loaded article; otherwise the
				// click does nothing.
				if (userInfo2 != null && articleInfo != null) {
					int uid = AccountManager.getInstance().getUserInfo()
							.getId();
					collection
							.setBackgroundResource(R.drawable.btn_collection_pressed);
					FavoriteInfo info = new FavoriteInfo(
							articleInfo.getNewsTitle(), uid, id, contentType,
							articleInfo.getPicUrl());
					FavoriteManager.getInstance().saveFavorite(this, info,
							new Listener<ResultInfo, Void>() {

								@Override
								public void onCallBack(ResultInfo status,
										Void reply) {
									if (status.isSuccess()) {
										collection
												.setBackgroundResource(R.drawable.btn_collection_pressed);
										QLToastUtils.showToast(
												GatherArticleActivity.this,
												"已加入收藏夹");
										collection.setTag(true);
									} else {
										collection
												.setBackgroundResource(R.drawable.btn_collection_selector);
										QLToastUtils.showToast(
												GatherArticleActivity.this,
												status.getMsg() == null ? "操作失败"
														: status.getMsg());
										collection.setTag(false);
									}

								}
							});

				}

			}

			break;
		default:
			break;
		}
	}

	private void doSinaWeiboBtn() {

		// If the user has not yet authorized Sina Weibo, authorization starts, and its callback
		// later sets sinaWeiboSelect from the outcome. The toggle below runs at once either way,
		// so the final state is the toggled one until that callback fires.
		WeiboManager mgr = new WeiboManager(this);
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null
				&& !mgr.isAuthorize(userInfo.getId(), WeiboType.SINA_WEIBO)) {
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
		// Flips the selection and updates the button background to match.
		sinaWeiboSelect = !sinaWeiboSelect;

		if (sinaWeiboSelect) {
			findViewById(R.id.btn_comment_sina).setBackgroundResource(
					R.drawable.btn_sina_select);
		} else {
			findViewById(R.id.btn_comment_sina).setBackgroundResource(
					R.drawable.btn_sina_unselect);
		}
	}

	private void doTengxunWeiboBtn() {
		// Same flow as doSinaWeiboBtn for Tencent Weibo: authorization starts if needed, the flag
		// toggles at once, and the authorization callback may set it again later.
		WeiboManager mgr = new WeiboManager(this);
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null
				&& !mgr.isAuthorize(userInfo.getId(), WeiboType.TENCENT_WEIBO)) {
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
		}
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
		// The comment EditText is looked up under the id btn_comment.
		etComment = (EditText) findViewById(R.id.btn_comment);
		webView = (WebView) findViewById(R.id.webView);
		keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		keyboardLayout
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

					public void onKeyBoardStateChange(int state) {

						// KEYBOARD_STATE_SHOW: keyboard shown, KEYBOARD_STATE_HIDE: keyboard hidden
						switch (state) {
						case KeyboardLayout.KEYBOARD_STATE_SHOW:
							// Only the show and hide states are forwarded; handleMessage runs the
							// UI changes on the thread that created the Handler.
							handler.sendEmptyMessage(state);
							break;
						case KeyboardLayout.KEYBOARD_STATE_HIDE:
							handler.sendEmptyMessage(state);
							break;
						default:
							break;
						}

					}
				});
		collection = findViewById(R.id.btn_collection);

	}

	private void getFavorite() {
		if (AccountManager.getInstance().getUserInfo() != null) {
			// Only a result of 1 or 0 sets the tag. Any other status leaves it null, which
			// btn_collection treats as not favorited.
			int status = FavoriteManager.getInstance().isFavorite(
					AccountManager.getInstance().getUserInfo().getId(),
					56, id, contentType);
			if (status == 1) {
				collection.setTag(true);
				collection.setBackgroundResource(R.drawable.btn_collection_pressed);
			} else if (status == 0) {
				collection.setTag(false);
				collection
						.setBackgroundResource(R.drawable.btn_collection_selector);
			}

		}

	}

	public void onCommentBtnClick(View v) {
		// Unlike the btn_comment_list case, this opens the comment list without the article title
		// and without needing the article to be loaded.
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("contentId", id);
		intent.putExtra("contentType", contentType);
		startActivity(intent);
	}

	protected void goBack() {
		// Moves within the WebView's own history; when there is nothing to go back to, a toast is
		// shown instead.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			QLToastUtils.showToast(this, "不能继续退了！");
		}
	}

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

		QLHttpUtil httpUtil = new SMCHttpGet(this);
		// Sends the article id as a string and the content type as an int. The "push" parameter is
		// added only when the activity was opened with the push flag.
		httpUtil.setUrl(Public.getUrl("/pms-service/gather/news/news_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put(EXTRA_ID, "" + id);
		entity.put(EXTRA_CONTENT_TYPE, contentType);
		if (isPush) {
			entity.put("push", "1");
		}
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {

		// Runs as the QLHttpResult callback for getArticle. A null message or a JSON parse to null
		// leaves the page empty and the loading mask shown.
		if (reply.getReplyMsg() != null) {
			articleInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(),
					GatherNews.class);
			if (articleInfo != null) {
				// The content field arrives Base64-encoded and is decoded in place before it goes
				// into the template.
				articleInfo
						.setContent(EncryptUtils.getBase64Decrypt(articleInfo
								.getContent()));
				String tmp = QLFileUtil.getFromAssets(this,
						"article_tmp.htm", false);
				String configFile = getFilesDir() + "/article.html";
				tmp = tmp.replace("_title_",
						articleInfo.getNewsTitle() == null ? "null"
								: TextUtils.htmlEncode(articleInfo.getNewsTitle()));
				tmp = tmp.replace("_createTime_",
						Public.formatter.format(articleInfo.getCreateTime()));
				tmp = tmp.replace("_content_", articleInfo.getContent());
				tmp = tmp
						.replace(
								"_from_",
								articleInfo.getCopyright() == null ? "示例传媒"
										: TextUtils.htmlEncode(articleInfo.getCopyright()));
				// The template is written to file first so that loadUrl reads the filled page; the
				// mask is removed only after the load starts.
				QLFileUtil.writeStringToFile(configFile, tmp);
				webView.loadUrl(url);

				removeLoaddingMask();
			}

		}
	}

}
