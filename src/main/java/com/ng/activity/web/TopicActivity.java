/*
 * Shows a topic page in a WebView. onCreate reads the topic id, content type and push flag from
 * the launching Intent, then getTopic requests the topic detail over HTTP with this activity as
 * the listener. reply parses the JSON answer into a TopicInfo and loads its HTML path. The open
 * time kept in startTime is saved with the close time through VideoPlayLogController in onDestroy.
 */
package com.ng.activity.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ng.data.Public;
import com.jalnefen.pms.controller.VideoPlayLogController;
import com.jalnefen.pms.core.pojo.TopicInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public class TopicActivity extends BaseWebBrowserActivity implements QLHttpResult{

	public static final String EXTRA_ID = "id";
	
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	
	public static final String EXTRA_PUSH = "isPush";
	
	public static final String EXTRA__FEEFLAG = "feeFlag";
	
	private int id;
	
	private int contentType;
	
	private boolean isPush = false;
	
	private Date startTime;
	
	private Date endTime;
	
	private TopicInfo topicInfo;
	
	private TextView tvTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded first so the logged viewing span covers the whole time the screen is open.
		startTime = new Date(System.currentTimeMillis());
		setScreen(-1);
		setContentView(R.layout.activity_browser);
		id = getIntent().getIntExtra(EXTRA_ID, 0);
		contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 0);
		isPush = getIntent().getBooleanExtra(EXTRA_PUSH, false);
		// initView must run before setTitle below, because the overridden setTitle writes into
		// tvTitle, which initView looks up.
		initView();
		initWebView();
		receivedTitle = true;
		showLoadding = false;
		setTitle("");
		getTopic();
	}
	
	@Override
	public void onDestroy() {
		endTime = new Date(System.currentTimeMillis());
		if(startTime != null && endTime != null){
			// Both times go through the shared Public.formatter; the other arguments are passed as
			// null.
			VideoPlayLogController.save(id, contentType, null, null, Public.formatter.format(startTime), Public.formatter.format(endTime), null);
		}
		super.onDestroy();
	}
	
	private void getTopic(){
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/topic/topic_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		//填充请求数据
		entity.put("id", "" + id);
		// The id is sent as a string while contentType goes in as an int; the push key is added
		// only for screens opened from a push.
		entity.put("contentType", contentType);
		if(isPush){
			entity.put("push", "1");
		}
		httpUtil.setEntity(entity);
		//开始连接
		httpUtil.startConnection(this);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		tvTitle.setText(title);
	}

	@Override
	public void reply(QLHttpReply reply) {
		// Only a reply with a message is parsed; otherwise the web view keeps whatever initView
		// loaded.
		if(reply.getReplyMsg() != null){
			topicInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(), TopicInfo.class);
			String url = topicInfo.getHtmlPath();
			QLLog.e(tag, "url=" + url);
			webView.loadUrl(url);
		}
	}
	
	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tv_title);
		webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl(url);
	}
	
	/**
	 * 控件的click事件
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btn_title_left:
			// The left title button walks back through the page history first and closes the
			// screen only when there is nothing left to go back to.
			if(webView != null && webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		case R.id.btn_title_right:
			refresh();
			break;
		case R.id.btn_title_close:
			finish();
			break;
		}
	}
	
	/**
	 * 后退
	 */
	protected void goBack() {
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			QLToastUtils.showToast(this, "不能继续退了！");
		}
	}
	
	/**
	 * 前进
	 */
	protected void goForward() {
		if(webView.canGoForward()){
			webView.goForward();
		}else{
			QLToastUtils.showToast(this, "不能继续前进了！");
		}
	}

	/**
	 * 刷新
	 */
	private void refresh(){
		webView.reload();
	}
}
