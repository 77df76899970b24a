/*
 * Shows one gallery as swipeable full-screen picture pages, with bars for commenting, voting,
 * sharing, bookmarking and posting to microblog services. onCreate takes the gallery id and
 * content type from a deep-link URI or from intent extras, then requests the gallery details. That
 * reply chains a request for the picture list, and this class's own reply method builds one page
 * view per picture and refreshes the pager adapter, which loads each bitmap asynchronously. Short
 * taps counted in dispatchTouchEvent toggle the top and bottom bars through delayed Handler
 * messages, keyboard changes switch the bottom bar into compose mode, and onDestroy logs the
 * viewing start and end times.
 */
package com.ng.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.home.MainTabActivity;
import com.ng.activity.share.ShareActivity;
import com.ng.activity.share.ShareContent;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.FavoriteManager;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.VideoPlayLogController;
import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.GalleryInfo;
import com.jalnefen.pms.core.pojo.ResourceInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.ImageView.QLMutilTouchImageView;
import org.ql.views.KeyboardLayout;

import smc.ng.network.SMCHttpGet;
import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

@SuppressLint("HandlerLeak")
public class GalleryActivity extends ActActivity implements ViewSwitcher.ViewFactory, QLHttpResult {
	/**
	 * Keys for a plain-intent launch; EXTRA_CONTENT_TYPE is also forwarded to the comment screen.
	 */
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_PUSH = "isPush";
	public static final String EXTRA__FEEFLAG = "feeFlag";
	/**
	 * Handler message codes for showing and hiding the top and bottom bars.
	 */
	private static final int MSG_SHOWOTHERVIEW = 0x01;
	private static final int MSG_HIDEOTHERVIEW = 0x02;
	/**
	 * Compared against the state reported by KeyboardLayout and reused as Handler message codes,
	 * so all four codes must stay distinct.
	 */
	private static final int KEYBOARD_SHOWEN = -0x03;
	private static final int KEYBOARD_HIDEN = -0x02;
	/**
	 * Gallery id, used as the request key and as the content id for comments, favorites and the
	 * view log.
	 */
	private int id;
	/**
	 * Defaults to 6 for an intent launch without the extra, and to 0 for a deep link without the
	 * parameter.
	 */
	private int contentType;
	/**
	 * Vote state sent with a comment: 0 none, 1 up, 2 down; the up and down buttons keep it within
	 * these three values.
	 */
	private int diggType;
	private View topView;
	private View bottomView;
	/**
	 * Loading overlay; it consumes touches so the pager cannot be used while a request runs.
	 */
	private View lyLoadding;
	private QLAsyncImage asyncImage;
	/**
	 * Placeholder drawn on a page until its image arrives; it is recycled in onDestroy.
	 */
	private Bitmap defaultBitmap;
	private ViewPager viewPager;
	private TextSwitcher tvPageInfo;
	private TextView tvTitle;
	private TextView tvDetail;
	/**
	 * Scratch reference reassigned in reply, instantiateItem and the image callback, so it does
	 * not track the visible page.
	 */
	private QLMutilTouchImageView imgView;
	/**
	 * One inflated page per picture, index-aligned with pictures; the adapter's count and pages
	 * come from this list.
	 */
	private List<View> views;
	private KeyboardLayout keyboardLayout;
	private EditText etComment;
	/**
	 * Null until the detail reply is parsed; share, microblog posting and adding a favorite read
	 * it.
	 */
	private GalleryInfo galleryInfo;
	/**
	 * Favorite button; its tag holds a Boolean favorited flag, and a null tag counts as not
	 * favorited.
	 */
	private View collection;

	/**
	 * Only the bottom slide-out has a listener, and its end hides both bars, so the top bar
	 * disappears when the bottom animation ends.
	 */
	private Animation media_control_translate_out;
	private Animation media_control_translate_in;
	private Animation media_control_translate_top_in;
	private Animation media_control_translate_top_out;
	/**
	 * Null until the picture-list reply; page selection and instantiateItem index into it by
	 * position.
	 */
	private List<ResourceInfo> pictures;

	/** 新浪微博是否选择 **/
	private boolean sinaWeiboSelect = false;
	/** 腾讯微博是否选择 **/
	private boolean tengxunWeiboSelect = false;
	/**
	 * Start of the viewing span is set in onCreate and the end in onDestroy; both are written to
	 * the view log.
	 */
	private Date startTime, endTime;

	/**
	 * When set, the detail request carries push=1.
	 */
	private boolean isPush = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the viewing span that onDestroy logs.
		startTime = new Date(System.currentTimeMillis());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);
		// A deep link whose scheme equals the package name carries its values as the query
		// parameters videoId and contentType, each defaulting to 0.
		if (getPackageName().equals(getIntent().getScheme())) {
			Uri us = getIntent().getData();
			id = Public.parseInt(us.getQueryParameter("videoId"), 0);
			contentType = Public.parseInt(us.getQueryParameter("contentType"), 0);
		} else {
			id = getIntent().getIntExtra(EXTRA_ID, 0);
			contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 6);
		}
		// Read from the extras in both launch modes.
		isPush = getIntent().getBooleanExtra(EXTRA_PUSH, false);

		// Must run before getGalleryInfo, which shows the loading overlay, and before the title is
		// set.
		initView();
		getGalleryInfo();
		// Placeholder title; a successful detail reply replaces it with the gallery name.
		tvTitle.setText(R.string.title_activity_gallery);
		initHandler();
		// The handler must exist before this send. The message is handled only after onCreate
		// returns, by which time loadAnimation has set the slide animations that showDetail
		// starts.
		handler.sendEmptyMessage(MSG_SHOWOTHERVIEW);

		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nodata_gallery);

		loadAnimation();
		getFavorite();
	}

	/**
	 * Marks the button as favorited only when FavoriteManager reports status 1 for this user,
	 * passing uid -1 when nobody is logged in; any other status leaves the tag null.
	 */
	private void getFavorite() {
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		int uid = -1;
		if (userInfo != null) {
			uid = userInfo.getId();
		}
		int status = FavoriteManager.getInstance().isFavorite(uid, 56, id, contentType);

		if (status == 1) {
			collection.setTag(true);
			collection.setBackgroundResource(R.drawable.btn_collection_pressed);
		} else if (status == 1) {
			collection.setTag(false);
			collection.setBackgroundResource(R.drawable.btn_collection_selector);
		}
	}

	/**
	 * Loads the four bar animations. Bars are made visible before a slide-in and hidden only when
	 * the slide-out ends.
	 */
	private void loadAnimation() {
		media_control_translate_out = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_out);
		media_control_translate_in = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_in);
		media_control_translate_top_out = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_top_out);
		media_control_translate_top_in = AnimationUtils.loadAnimation(this, R.anim.media_control_translate_top_in);
		media_control_translate_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			}
		});
	}

	private Handler handler;

	/**
	 * Every bar and keyboard change goes through this handler, so timed show and hide requests can
	 * be cancelled or replaced.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Shows the bars, then restarts the hide timer. Removing the pending hide first
				// ensures only one is queued, and it fires 3000 ms after the latest show.
				case MSG_SHOWOTHERVIEW: {
					showDetail();
					handler.removeMessages(MSG_HIDEOTHERVIEW);
					handler.sendEmptyMessageDelayed(MSG_HIDEOTHERVIEW, 3000);
				}
					break;
				case MSG_HIDEOTHERVIEW: {
					hideDetail();
				}
					break;
				// Keyboard gone: back to toolbar mode, with share and favorite visible and the
				// send button and banner hidden.
				case KEYBOARD_HIDEN: {
					findViewById(R.id.ly_banner).setVisibility(View.GONE);
					findViewById(R.id.btn_comment_send).setVisibility(View.INVISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_collection).setVisibility(View.VISIBLE);
					etComment.setBackgroundResource(R.drawable.edit_comment_default);
				}
					break;
				// Keyboard up: compose mode. The send button becomes visible, and hideDetail
				// checks that to keep the bars from hiding while typing.
				case KEYBOARD_SHOWEN: {
					findViewById(R.id.ly_banner).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_comment_send).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);
					findViewById(R.id.btn_collection).setVisibility(View.INVISIBLE);
					etComment.setBackgroundResource(R.drawable.edit_comment_activity);
					// Redraws the first microblog toggle from its flag, since the flag may have
					// changed while the button was hidden.
					if (sinaWeiboSelect) {
						findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_select);
					} else {
						findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_unselect);
					}
				}
					break;
				}
			}
		};
	}

	private void initView() {
		topView = findViewById(R.id.rl_top);
		bottomView = findViewById(R.id.ry_bottom);
		// These listeners consume touches on the bars so they don't reach the pager.
		// dispatchTouchEvent still sees them first, so taps on the bars count too.
		topView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		bottomView.findViewById(R.id.il_toolbar).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		bottomView.findViewById(R.id.rl_menu).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		etComment = (EditText) findViewById(R.id.btn_comment);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		views = new ArrayList<View>();
		asyncImage = new QLAsyncImage(this);

		tvPageInfo = (TextSwitcher) findViewById(R.id.tv_pageinfo);
		// The TextSwitcher calls makeView for each of the two text views it alternates between.
		tvPageInfo.setFactory(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDetail = (TextView) findViewById(R.id.tv_detail);

		// The page counter fades between old and new text.
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		tvPageInfo.setInAnimation(in);
		tvPageInfo.setOutAnimation(out);
		lyLoadding = findViewById(R.id.ly_loadding);
		lyLoadding.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		// Only the two known keyboard states are forwarded, as Handler messages with the same
		// codes; other states are ignored.
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				QLLog.e("onKeyBoardStateChange-->");
				switch (state) {
				case KEYBOARD_SHOWEN:
					handler.sendEmptyMessage(state);
					break;
				case KEYBOARD_HIDEN:
					handler.sendEmptyMessage(state);
					break;
				}
			}
		});
		// 收藏
		collection = findViewById(R.id.btn_collection);

	}

	/**
	 * doubleTap gates the show. The bars animate in only when the flag is false, and the flag is
	 * then set to true.
	 */
	private void showDetail() {
		if (!doubleTap) {
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			topView.startAnimation(media_control_translate_top_in);
			bottomView.startAnimation(media_control_translate_in);
			findViewById(R.id.btn_comment).setVisibility(View.VISIBLE);
		}
		doubleTap = true;
	}

	/**
	 * Hides only when the flag is false and the send button is not visible, so the bars stay while
	 * composing. Either way the flag ends true.
	 */
	private void hideDetail() {
		if (!doubleTap && findViewById(R.id.btn_comment_send).getVisibility() != View.VISIBLE) {
			topView.startAnimation(media_control_translate_top_out);
			bottomView.startAnimation(media_control_translate_out);
			findViewById(R.id.btn_comment).setVisibility(View.INVISIBLE);
		}
		doubleTap = true;
	}

	/**
	 * 获取图集对应图片列表
	 */
	private void getGalleryPicList() {
		// With this activity as the callback, the picture-list reply is handled by reply below.
		// The limit of 1000 caps how many pictures can appear.
		lyLoadding.setVisibility(View.VISIBLE);
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/gallery/gallery_pic_list"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("galleryId", id);
		entity.put("start", "0");
		entity.put("limit", "1000");// 取出全部
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	/**
	 * 获取图集详细信息
	 */
	private void getGalleryInfo() {
		// A null reply changes nothing here: the overlay stays visible and no picture request
		// follows.
		lyLoadding.setVisibility(View.VISIBLE);
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/gallery/gallery_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("contentType", contentType);
		if (isPush) {
			entity.put("push", "1");
		}
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					galleryInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(), GalleryInfo.class);
					// The picture list is requested only after the details parse, so galleryInfo
					// is set before any page exists.
					getGalleryPicList();
					tvTitle.setText(galleryInfo.getGalleryName());
				}
			}
		});
	}

	/**
	 * Builds the pages from the picture-list reply.
	 */
	@Override
	public void reply(QLHttpReply reply) {
		// Hides the overlay first, whatever the outcome of the reply.
		lyLoadding.setVisibility(View.GONE);
		if (reply.getReplyMsg() != null) {
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
			if (jsonObj != null) {
				// A missing results entry becomes "[]", which gives zero pages and the counter "1
				// / 0".
				String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
				pictures = Public.getGson().fromJson(jsonStr, new TypeToken<List<ResourceInfo>>() {
				}.getType());
				if (pictures != null) {
					// Every page view is inflated up front; bitmaps are attached only when the
					// adapter instantiates a page.
					for (ResourceInfo info : pictures) {
						View view = View.inflate(this, R.layout.item_imageinfo, null);
						imgView = (QLMutilTouchImageView) view.findViewById(R.id.image);
						views.add(view);
					}
					// Called after all views are added, so getCount matches pictures.size().
					pagerAdapter.notifyDataSetChanged();
					// Counter is 1-based, for example "1 / 12" for twelve pictures.
					tvPageInfo.setText("1 / " + pictures.size());
					viewPager.setCurrentItem(0);
					// Guards the first description read against an empty list.
					if (pictures.size() > 0) {
						tvDetail.setText(pictures.get(0).getDescription());
					}
				}
			}

		} else {
			// Shown only when there is no reply message; an unparsable message shows nothing.
			QLToastUtils.showToast(this, "数据加载失败！");
		}
	}

	@Override
	public View makeView() {
		// Text view for the page counter, 14dip, centered horizontally at the top.
		TextView t = new TextView(this);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		return t;
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Converts the 0-based position to the 1-based counter; position 4 of 12 pictures shows "5
		 * / 12" and that picture's description.
		 */
		@Override
		public void onPageSelected(int position) {
			tvPageInfo.setText((position + 1) + " / " + pictures.size());
			tvDetail.setText(pictures.get(position).getDescription());
		}

	}

	/**
	 * Pages are the prebuilt entries in views, so instantiateItem returns the view itself and
	 * isViewFromObject compares by identity.
	 */
	private final PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		// Clears the page's bitmap before detaching it, dropping its image reference;
		// instantiateItem loads the image again if the page returns.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ImageView) views.get(position).findViewById(R.id.image)).setImageBitmap(null);
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			// The URL tag lets the async callback find every page showing that URL, even after
			// imgView has been reassigned.
			imgView = (QLMutilTouchImageView) views.get(position).findViewById(R.id.image);
			final View loadingView = views.get(position).findViewById(R.id.loadding);
			final String url = pictures.get(position).getFilePath();
			imgView.setTag(url);
			imgView.setScrollParent(viewPager);
			// A non-null return is drawn at once. Otherwise the placeholder is drawn and the
			// callback later swaps in the downloaded bitmap.
			Bitmap bitmap = asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if (imageBitmap != null) {
						// Scans all pages, so every page tagged with the same URL gets the bitmap.
						for (View view : views) {
							imgView = (QLMutilTouchImageView) view.findViewById(R.id.image);
							if (null != imgView.getTag() && imgView.getTag().equals(imageUrl)) {
								imgView.setImageRotateBitmapResetBase(imageBitmap, true, true);
							}
						}
					}
					// Hides this page's spinner even when the download gave null, which leaves the
					// placeholder showing.
					loadingView.setVisibility(View.GONE);
				}
			});
			if (bitmap != null) {
				imgView.setImageRotateBitmapResetBase(bitmap, true, true);
			} else {
				imgView.setImageRotateBitmapResetBase(defaultBitmap, true, false);
			}
			return views.get(position);
		}
	};

	/**
	 * 添加微博
	 */
	public void addWeibo() {
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo == null) {
			return;
		} else if (galleryInfo == null) {
			return;
		}
		String content = "#" + galleryInfo.getGalleryName() + "#" + etComment.getText().toString();
		if (sinaWeiboSelect) {
			Public.addWeibo(this, galleryInfo.getId(), contentType, content, galleryInfo.getHorizontalPic(), WeiboType.SINA_WEIBO, new Listener<Boolean, Void>() {

				@Override
				public void onCallBack(Boolean status, Void reply) {
					// Each service callback shows its own result and re-enables the comment box.
					QLToastUtils.showToast(GalleryActivity.this, status ? "新浪微博分享成功" : "新浪微博分享失败");
					etComment.setEnabled(true);
				}
			});
		}
		if (tengxunWeiboSelect) {
			Public.addWeibo(this, galleryInfo.getId(), contentType, content, galleryInfo.getHorizontalPic(), WeiboType.TENCENT_WEIBO, new Listener<Boolean, Void>() {

				@Override
				public void onCallBack(Boolean status, Void reply) {
					QLToastUtils.showToast(GalleryActivity.this, status ? "腾讯微博分享成功" : "腾讯微博分享失败");
					etComment.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Dispatches by view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:// 返回
			// For a deep-link launch, opens the main tab screen before finishing.
			if (getPackageName().equals(getIntent().getScheme())) {
				startActivity(new Intent(this, MainTabActivity.class));
			}
			finish();
			break;
		case R.id.btn_comment_list:
			// Opens the comment list only once at least one picture has loaded, passing the
			// gallery id, content type and current title.
			if (pictures != null && pictures.size() > 0) {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("contentId", id);// 图集id
				intent.putExtra(EXTRA_CONTENT_TYPE, contentType);
				intent.putExtra("contentName",tvTitle.getText().toString());// 图集名称
				startActivity(intent);
			}
			break;
		case R.id.btn_comment_send:
			// 发送评论
			if (etComment.getText().length() < 2 && diggType == 0) {
				QLToastUtils.showToast(this, "请认真填写评论内容！");
				return;
			}
			if (Public.saveComment(GalleryActivity.this, etComment.getText().toString(), diggType, id, contentType, etComment)) {
				// The box stays disabled until a microblog callback re-enables it.
				etComment.setEnabled(false);
				addWeibo();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case R.id.btn_up:
			// 点赞
			findViewById(R.id.btn_down).setBackgroundResource(R.drawable.btn_down_selector);
			if (diggType == 1) {
				diggType = 0;
				findViewById(R.id.btn_up).setBackgroundResource(R.drawable.btn_up_selector);
			} else {
				findViewById(R.id.btn_up).setBackgroundResource(R.drawable.btn_up_pressed);
				diggType = 1;
			}
			break;
		case R.id.btn_down:
			// 踩
			findViewById(R.id.btn_up).setBackgroundResource(R.drawable.btn_up_selector);
			if (diggType == 2) {
				diggType = 0;
				findViewById(R.id.btn_down).setBackgroundResource(R.drawable.btn_down_selector);
			} else {
				findViewById(R.id.btn_down).setBackgroundResource(R.drawable.btn_down_pressed);
				diggType = 2;
			}
			break;
		case R.id.btn_comment_sina:
			doSinaWeiboBtn();
			break;
		case R.id.btn_comment_tengxun:
			doTengxunWeiboBtn();
			break;
		case R.id.btn_share: // 分享
			if (galleryInfo != null) {
				String[] content = { "我在用移动TV，图集《", galleryInfo.getGalleryName(), "》非常有趣，与你分享。" };
				UserInfo ui = AccountManager.getInstance().getUserInfo();
				// Uses -1 as the user id when nobody is logged in.
				int i = ui == null ? -1 : ui.getId();
				ShareContent sc = new ShareContent(content, galleryInfo.getHorizontalPic(), i, galleryInfo.getId(), contentType);
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("shareContent", sc);
				startActivity(intent);
			}
			break;
		case R.id.btn_collection://收藏
			// Tag true means favorited, so the click removes it. The background changes at once,
			// and the callback sets the final background and tag, reverting on failure.
			if (collection.getTag() != null && (Boolean) collection.getTag()) {
				collection.setBackgroundResource(R.drawable.btn_collection_selector);
				FavoriteManager.getInstance().delete(this, id, contentType, new Listener<ResultInfo, Void>() {
					@Override
					public void onCallBack(ResultInfo status, Void reply) {
						if (status.isSuccess()) {
							collection.setBackgroundResource(R.drawable.btn_collection_selector);
							QLToastUtils.showToast(GalleryActivity.this, "已取消收藏");
							collection.setTag(false);
						} else {
							QLToastUtils.showToast(GalleryActivity.this, status.getMsg() == null ? "操作失败" : status.getMsg());
							collection.setBackgroundResource(R.drawable.btn_collection_pressed);
							collection.setTag(true);
						}
					}
				});
			} else {
				// Only a logged-in user can add a favorite; the button is drawn pressed before the
				// save result arrives.
				UserInfo userInfo = AccountManager.getInstance().getUserInfo();
				if (userInfo != null) {
					int uid = AccountManager.getInstance().getUserInfo().getId();
					collection.setBackgroundResource(R.drawable.btn_collection_pressed);
					FavoriteInfo info = new FavoriteInfo(galleryInfo.getGalleryName(), uid, id, contentType,
							galleryInfo.getHorizontalPic());
					FavoriteManager.getInstance().saveFavorite(GalleryActivity.this, info, new Listener<ResultInfo, Void>() {

						@Override
						public void onCallBack(ResultInfo status, Void reply) {
							if (status.isSuccess()) {
								collection.setBackgroundResource(R.drawable.btn_collection_pressed);
								QLToastUtils.showToast(GalleryActivity.this, "已加入收藏夹");
								collection.setTag(true);
							} else {
								collection.setBackgroundResource(R.drawable.btn_collection_selector);
								QLToastUtils.showToast(GalleryActivity.this, status.getMsg() == null ? "操作失败" : status.getMsg());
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
	 * With a logged-in user not yet authorized for SINA_WEIBO, starts authorization, and its
	 * callback later sets the flag to the result. The flag is still toggled and redrawn at once,
	 * so an unauthorized user sees it selected until the callback answers.
	 */
	private void doSinaWeiboBtn() {
		WeiboManager mgr = new WeiboManager(this);
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null && !mgr.isAuthorize(userInfo.getId(), WeiboType.SINA_WEIBO)) {
			mgr.getWeibo(userInfo.getId(), WeiboType.SINA_WEIBO, new WeiboListener<Boolean, Weibo>() {

				@Override
				public void onCallBack(Boolean status, Weibo reply) {
					sinaWeiboSelect = status;
					if (sinaWeiboSelect) {
						findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_select);
					} else {
						findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_unselect);
					}
				}
			});
		}
		sinaWeiboSelect = !sinaWeiboSelect;
		if (sinaWeiboSelect) {
			findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_select);
		} else {
			findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_unselect);
		}
	}

	/**
	 * Same flow as doSinaWeiboBtn, for TENCENT_WEIBO and its own button images.
	 */
	private void doTengxunWeiboBtn() {
		WeiboManager mgr = new WeiboManager(this);
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null && !mgr.isAuthorize(userInfo.getId(), WeiboType.TENCENT_WEIBO)) {
			mgr.getWeibo(userInfo.getId(), WeiboType.TENCENT_WEIBO, new WeiboListener<Boolean, Weibo>() {

				@Override
				public void onCallBack(Boolean status, Weibo reply) {
					tengxunWeiboSelect = status;
					if (tengxunWeiboSelect) {
						findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_pressed);
					} else {
						findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_default);
					}
				}
			});
		}
		tengxunWeiboSelect = !tengxunWeiboSelect;
		if (tengxunWeiboSelect) {
			findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_pressed);
		} else {
			findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_default);
		}
	}

	@Override
	protected void onDestroy() {
		// The placeholder is recycled here, so no page may draw it after this point.
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
		}
		if (asyncImage != null) {
			asyncImage.release();
		}

		endTime = new Date(System.currentTimeMillis());
		if (startTime != null && endTime != null) {
			// Records the viewing span with both times formatted by Public.formatter.
			VideoPlayLogController.save(id, contentType, null, null, Public.formatter.format(startTime), Public.formatter.format(endTime), null);
		}
		super.onDestroy();
	}

	/**
	 * Count of move events since the last down; fewer than 6 when the finger lifts counts as a
	 * tap.
	 */
	int moveCount = 0;
	/**
	 * Shared with showDetail and hideDetail: a tap flips it, and the delayed message acts only if
	 * it is still false.
	 */
	boolean doubleTap = false;

	/**
	 * Runs before any child view gets the event. Down, three moves and up is a tap; eight moves is
	 * a swipe and changes nothing.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			moveCount = 0;
		} else if (MotionEvent.ACTION_MOVE == ev.getAction()) {
			moveCount++;
		} else if (MotionEvent.ACTION_UP == ev.getAction() && moveCount < 6) {
			doubleTap = !doubleTap;
			// Bars visible: restarts a 500 ms hide. Bars hidden: queues a show unless one is
			// pending. A second tap within 500 ms flips the flag back to true, so the queued
			// message does nothing and a double tap leaves the bars unchanged.
			if (topView.getVisibility() == View.VISIBLE) {
				handler.removeMessages(MSG_HIDEOTHERVIEW);
				handler.sendEmptyMessageDelayed(MSG_HIDEOTHERVIEW, 500);
			} else {
				if (!handler.hasMessages(MSG_SHOWOTHERVIEW)) {
					handler.sendEmptyMessageDelayed(MSG_SHOWOTHERVIEW, 500);
				}
			}
		}
		// The event always continues to the views, so the pager and images still get taps and
		// swipes.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back from a deep-link launch opens the main tab screen and finishes; the key still
			// goes on to the default handling.
			if (getPackageName().equals(getIntent().getScheme())) {
				startActivity(new Intent(this, MainTabActivity.class));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
