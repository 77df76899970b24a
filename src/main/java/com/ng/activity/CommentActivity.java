/*
 * Shows a paged comment list for one content item and lets the user post a comment, with an
 * optional up or down vote, and share it to the selected microblog services. onCreate reads the
 * content id, type and name from the Intent and starts a list refresh. onRefresh and onLoadMore
 * call getComments, which sends a GET request whose reply arrives in reply(); reply() replaces or
 * extends the shared commentInfos list and decides whether pulling up loads more. The page,
 * diggType and the two share flags are shared state among the click handlers, the keyboard handler
 * and the network callbacks.
 */
package com.ng.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.data.adapter.CommentAdapter;
import com.ng.data.manager.AccountManager;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.CommentInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.activity.customtitle.ActActivity;
import org.ql.activity.customtitle.DefaultHandler;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.QLToastUtils;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.KeyboardLayout;
import org.ql.views.listview.QLXListView;

import smc.ng.network.SMCHttpGet;
import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

/**
 * 评论显示
 */
public class CommentActivity extends ActActivity implements QLXListView.IXListViewListener , QLHttpResult{
	
	public static final String EXTRA_CONTENT_ID ="contentId";
	public static final String EXTRA_CONTENT_TYPE ="contentType";
	public static final String EXTRA_CONTENT_NAME ="contentName";
	/**
	 * Read from the Intent in onCreate and sent with every list request.
	 */
	private int contentId;	
	/**
	 * onCreate overwrites this with the Intent extra, which falls back to 0 when the extra is
	 * absent.
	 */
	private int contentType = 2;
	/**
	 * Label for the previous load; onLoad shows it, then stores the current time for the next
	 * load.
	 */
	String refreshtime = "刚刚";
	private QLXListView mListView;
	private TextView tvMsg;
	private View loaddingLayout;
    private List<CommentInfo> commentInfos;
    private CommentAdapter adapter;
    private int totalCount;
    /**
     * Zero-based page index for pages of 18 comments; getComments resets it to 0 whenever it
     * requests from offset 0.
     */
    private int page;
    /**
     * Vote chosen with the up and down buttons: 0 means none, 1 means up, 2 means down.
     */
    private int diggType;
    private EditText etComment;
    private String contentName;
        
    private boolean sinaWeiboSelect = false; // 是否微博
    private boolean tengxunWeiboSelect = false; // 是否腾讯微博
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbsHandler(new DefaultHandler());
		setContentView(R.layout.activity_comment);
				
		mListView = (QLXListView) findViewById(R.id.xListView);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		loaddingLayout = findViewById(R.id.loadding);
		etComment = (EditText) findViewById(R.id.et_comment);
		commentInfos = new ArrayList<CommentInfo>();
		adapter =  new CommentAdapter(this,commentInfos);
		mListView.setAdapter(adapter);
		// Load-more stays off until reply() learns that the server holds more comments than are
		// shown.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		this.contentId = getIntent().getIntExtra(EXTRA_CONTENT_ID, 0);
		this.contentType= getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 0);
		this.contentName=getIntent().getStringExtra(EXTRA_CONTENT_NAME);
		// The list's refresh path reaches onRefresh, which sends the first request.
		mListView.startRefresh();
		initKeyboardLayout();
	}
	
	  // 判断键盘的状态（KEYBOARD_STATE_SHOW 显示，KEYBOARD_STATE_HIDE 隐藏）
	  private void initKeyboardLayout() {
		  // Keyboard state changes are posted to a Handler bound to the thread that created it, so
		  // view updates run on the UI thread's queue. States other than KEYBOARD_STATE_SHOW and
		  // KEYBOARD_STATE_HIDE are ignored.
		  final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				 switch (msg.what) {
			     case KeyboardLayout.KEYBOARD_STATE_SHOW:
			    	 // The sina button is redrawn from its flag whenever the keyboard opens; the
			    	 // tencent button is not redrawn here.
			    	 findViewById(R.id.ly_banner).setVisibility(View.VISIBLE);
			    	 etComment.setBackgroundResource(R.drawable.edit_comment_activity);
			    	 if(sinaWeiboSelect)
			    		 findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_select);
			    	 else
			    		 findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_unselect);
				     break;
			     case KeyboardLayout.KEYBOARD_STATE_HIDE:
			    	 findViewById(R.id.ly_banner).setVisibility(View.GONE);
			    	 etComment.setBackgroundResource(R.drawable.edit_comment_default);
				     break;
				     }	
			}
		};
		  
		 KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboardLayout);
		 keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener(){
			public void onKeyBoardStateChange(int state) {
			    // Only the show and hide states reach the handler; any other state is dropped.
			    switch (state) {
			     case KeyboardLayout.KEYBOARD_STATE_SHOW:
			    	 handler.sendEmptyMessage(state);
				     break;
			     case KeyboardLayout.KEYBOARD_STATE_HIDE:
			    	 handler.sendEmptyMessage(state);
				     break;
				     }
			  }
	          });
	  }
	
	/**
	 * Ends both the refresh and load-more indicators. It shows the time of the previous load
	 * before recording the current one.
	 */
	private void onLoad() {
		 mListView.stopRefresh();
		 mListView.stopLoadMore();
		 mListView.setRefreshTime(refreshtime);//刷新时间 
		 Date now = new Date();   // 现在
		 DateFormat d1 = DateFormat.getDateTimeInstance(); //格式成系统默认
		 refreshtime = d1.format(now);
	 }
	@Override
	public void onRefresh() {
		tvMsg.setVisibility(View.GONE);
		getComments(contentId,0,18);
	}

	@Override
	public void onLoadMore() {
		page++;
		// Asks for the next 18 comments. For example, going from page 1 to page 2 gives start 36.
		getComments(contentId,page*18,18);
	}
	
	private void getComments(int id,int start,int limit) {
		// Treats a request from offset 0 as a fresh load, so reply() replaces the list instead of
		// appending to it.
		if (start == 0)
			page = 0;
		tvMsg.setVisibility(View.GONE);
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/comment/comment_list"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", ""+id);
		entity.put("contentType", ""+contentType);
		entity.put("sort", "id");
		entity.put("dir", "desc");
		// Offset and limit are sent as numbers, while id and type are sent as strings.
		entity.put("start", start);
		entity.put("limit", limit);
		httpUtil.setEntity(entity);
		// The reply comes back through this activity's reply() method.
		httpUtil.startConnection(this);
	}
	
	// 获取评论列表
	@SuppressWarnings("unchecked")
	public void reply(QLHttpReply reply) {
		loaddingLayout.setVisibility(View.GONE);
		if (reply.getReplyMsg() != null) {
			// A missing "results" key is read as an empty array, so got becomes an empty list.
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
			if (jsonObj != null) {
				String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
				List<CommentInfo> got = Public.getGson().fromJson(jsonStr,
						new TypeToken<List<CommentInfo>>() {}.getType());
				// Page 0 swaps in the new list, and later pages append to the existing one.
				if (page == 0) commentInfos = got; else commentInfos.addAll(got);
				totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
				if (commentInfos.size() <= 0)
					tvMsg.setVisibility(View.VISIBLE);
				}
			} else if (page > 0)
				page--;
		// Load-more stays on only while the server total exceeds what is held. For example, a
		// total of 40 with 36 held leaves it on, and 36 of 36 turns it off. A failed reply keeps
		// the earlier total.
		if (totalCount <= commentInfos.size())
			mListView.setPullLoadEnable(false);
		else
			mListView.setPullLoadEnable(true);
		
		// 总数为0
		if(totalCount==0){
			tvMsg.setVisibility(View.VISIBLE);
		}
		
		adapter.setData(commentInfos);
		adapter.notifyDataSetChanged();
		onLoad();
	}
	
    /**
     * 分享评论到微博
     */
    public void addWeibo() {
    	UserInfo userInfo = AccountManager.getInstance().getUserInfo();
    	if(userInfo!=null){
    		// Posts the comment text prefixed with the content name between '#' marks.
    		String content = "#"+contentName+"#"+etComment.getText().toString();
    		// Each selected service gets its own request, and each callback re-enables the input
    		// that onClick disabled.
    		if(sinaWeiboSelect)
    			 Public.addWeibo(this, contentId, contentType, content, null, WeiboType.SINA_WEIBO,
    					 new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean status, Void reply) {
								QLToastUtils.showToast(CommentActivity.this, status?"新浪微博分享成功":"新浪微博分享失败");
								etComment.setEnabled(true);
							}
						});
    		   
    		if(tengxunWeiboSelect)
    			 Public.addWeibo(this, contentId, contentType, content, null, WeiboType.TENCENT_WEIBO,
    					 new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean status, Void reply) {
								QLToastUtils.showToast(CommentActivity.this, status?"腾讯微博分享成功":"腾讯微博分享失败");
								etComment.setEnabled(true);
							}
						});
    	}
   }
	
    public void onClick(View v) {
		InputMethodManager imm;
    	switch (v.getId()) {
    	case R.id.btn_comment_send: //发表评论
    		// A comment shorter than 2 characters is rejected unless a vote is chosen. A vote
    		// alone can be sent with little or no text.
    		if(etComment.getText().length()< 2&&diggType == 0){
    			 QLToastUtils.showToast(this, "请认真填写评论内容！");
    			 return ;
    		}
    		// The input is disabled, sharing starts and the keyboard is hidden only when
    		// saveComment returns true.
    		if(Public.saveComment(this, etComment.getText().toString(), diggType,contentId, contentType, etComment)){
    			etComment.setEnabled(false);
    			addWeibo(); // 微博分享
    			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    		}
    		break;
    	case R.id.btn_up:
    		// Up and down exclude each other: pressing up always resets the down button. Pressing
    		// up again when it is already chosen clears the vote to 0.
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
    		// Mirrors the up button: it resets up, and pressing down twice returns the vote to 0.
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
           doSinaWeiboBtn(); //新浪微博按钮 
    		break;
    	case R.id.btn_comment_tengxun:
            doTengxunWeiboBtn(); // 腾讯微博按钮
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * 新浪微博按钮
     */
    private void doSinaWeiboBtn(){
    	WeiboManager mgr = new WeiboManager(this);
    	UserInfo userInfo = AccountManager.getInstance().getUserInfo();
    	if (userInfo != null) {
			// When the logged-in user has not yet authorised this service, authorisation is
			// requested. Its callback sets the flag directly to the outcome instead of toggling
			// it.
			if (!mgr.isAuthorize(userInfo.getId(), WeiboType.SINA_WEIBO)) {
				mgr.getWeibo(userInfo.getId(), WeiboType.SINA_WEIBO, new WeiboListener<Boolean, Weibo>() {
					@Override
					public void onCallBack(Boolean status, Weibo reply) {
						sinaWeiboSelect = status;
						if(sinaWeiboSelect)
	    					 findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_select);
						else
	    					 findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_unselect);
					}
				});
			}
		}
    	// The flag is toggled and the button redrawn in every case, even when no user is logged
    	// in. If the authorisation callback runs later, its assignment decides the final state.
    	sinaWeiboSelect=!sinaWeiboSelect;
		if(sinaWeiboSelect)
			 findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_select);
		else
			 findViewById(R.id.btn_comment_sina).setBackgroundResource(R.drawable.btn_sina_unselect);
    }
    
    /**
     * 腾讯微博按钮
     */
    private void doTengxunWeiboBtn(){
    	WeiboManager mgr = new WeiboManager(this);
    	UserInfo userInfo = AccountManager.getInstance().getUserInfo();
    	if (userInfo != null) {
			// Same flow as the sina button, with the tencent drawables.
			if (!mgr.isAuthorize(userInfo.getId(), WeiboType.TENCENT_WEIBO)) {
				mgr.getWeibo(userInfo.getId(), WeiboType.TENCENT_WEIBO, new WeiboListener<Boolean, Weibo>() {
					@Override
					public void onCallBack(Boolean status, Weibo reply) {
						tengxunWeiboSelect = status;
						if(tengxunWeiboSelect)
	    					 findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_pressed);
						else
	    					 findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_default);
					}
				});
			}
		}
    	// Toggled in every case, like the sina flag. An authorisation callback that arrives
    	// afterwards overrides this value.
    	tengxunWeiboSelect=!tengxunWeiboSelect;
		if(tengxunWeiboSelect)
			 findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_pressed);
		else
			 findViewById(R.id.btn_comment_tengxun).setBackgroundResource(R.drawable.btn_tengxun_weibo_default);
    }
}
