/*
 * Browser screen that loads the URL given in the `url` intent extra, mirrors each page title into
 * its own title bar, and maps the title-bar buttons to back, reload and close. In `onCreate`, the
 * layout is set and `initView` assigns `webView` before `initWebView` uses it.
 */
package com.ng.activity.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.ql.utils.QLToastUtils;

import smc.ng.ydtv.a.R;

public class BrowserActivity extends BaseWebBrowserActivity {
	
	public static final String EXTRA_URL = "url";
	/** 标题文本 */
	private TextView tvTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreen(-1);
		setContentView(R.layout.activity_browser);
		url = getIntent().getStringExtra(EXTRA_URL);
		setContext(this);
		initView();
		
		initWebView();
		
		// Turns on page titles from the chrome client and turns off the blocking loading mask for
		// this screen.
		receivedTitle = true;
		showLoadding = false;	
	}
	
	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tv_title);
		
		webView = (WebView)findViewById(R.id.webView);
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.loadUrl(url);
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		// The left button acts like the back key: it goes back in history while possible,
		// otherwise it closes the screen.
		case R.id.btn_title_left:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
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
	
	protected void goBack(){
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			QLToastUtils.showToast(BrowserActivity.this, "不能继续退了！");
		}
	}
	
	protected void goForward(){
		if(webView.canGoForward()){
			webView.goForward();
		}else{
			QLToastUtils.showToast(BrowserActivity.this, "不能继续前进了！");
		}
	}
	
	private void refresh(){
		webView.reload();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Titles set by the base clients also appear in `tv_title`, so `tvTitle` must already be
		// found by `initView` when the first load callback arrives.
		tvTitle.setText(title);
	}
}
