/*
 * Base activity for screens that host a WebView: `initWebView` sets up JavaScript, the user agent,
 * the `JSUtils` bridge and a thin progress bar, then installs the chrome and view clients defined
 * here. A subclass must assign `webView` before calling `initWebView`. Every navigation passes
 * through `shouldOverrideUrlLoading`, which sends videoplayer links to `PlayerManager`, `.apk`
 * links to `UpdateService` and loads all other URLs in the same view. The flags `error`,
 * `justHandled`, `receivedTitle` and `showLoadding` are shared by both clients and the activity to
 * decide titles, masks and whether a navigation is skipped.
 */
package com.ng.activity.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ng.data.Public;
import com.ng.data.manager.PlayerManager;
import com.ng.downloader.core.UpdateService;
import com.ng.util.AppDialog;

import org.ql.activity.customtitle.ActActivity;

import smc.ng.ydtv.a.R;

public abstract class BaseWebBrowserActivity extends ActActivity {
	
	/** url */
	public String url;
	
	/** 加载View */
	protected View maskLoadding;
	
	/** 是否需要显示等待等待View, 默认显示 */
	protected boolean showLoadding = true;
	
	/**
	 * Assigned by the subclass; `initWebView` dereferences it without a check.
	 */
	public WebView webView;
	
	private ProgressBar progressbar;
	/** 是否现实标题 */
	protected boolean receivedTitle = false;
	
	/** 标志是否已经处理链接跳转 */
	private boolean justHandled;

	/**
	 * Set by `onReceivedError`, and cleared by a retry tap or a new intercepted navigation; while
	 * it is true, received titles are ignored.
	 */
	private boolean error;
	
	/**
	 * Passed to `PlayerManager.play`; defaults to this activity and can be replaced through
	 * `setContext`.
	 */
	private Context context = this;
	
	public boolean isShowLoadding() {
		return showLoadding;
	}

	public void setShowLoadding(boolean showLoadding) {
		this.showLoadding = showLoadding;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView() {
		//无数据/出错页面, 点击重新加载
		View v = findViewById(R.id.mask_nodata);
		if (v != null) {
			// Tapping the no-data mask retries the current page, clears the error state and hides
			// the mask again.
			v.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					webView.reload();
					error = false;
					v.setVisibility(View.INVISIBLE);
					return false;
				}
			});
		}
		
		maskLoadding = findViewById(R.id.mask_loadding);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(mWebViewClient);
		// Builds the user agent from the WebView's default string passed through
		// `Public.getUserAgent`.
		webView.getSettings().setUserAgentString(Public.getUserAgent(this, webView.getSettings().getUserAgentString()));
		JSUtils.addToWebView(this, webView);
		
		// A 3-pixel-high horizontal bar added as a child of the WebView, so it sits over the top
		// of the page content.
		progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
		webView.addView(progressbar);
		
		webView.setWebChromeClient(mWebChromeClient);
	}
	
	/** 显示加载的等待View */
	public void showLoaddingMask() {
		if (this.maskLoadding != null) {
			this.maskLoadding.setVisibility(View.VISIBLE);
		}
	}
	
	/** 隐藏加载的等待View */
	public void removeLoaddingMask() {
		if (this.maskLoadding != null) {
			this.maskLoadding.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AppDialog(this);
	}
	
	@Override
	public void onDestroy() {
		// Removes child views such as the progress bar before the WebView is destroyed.
		if (webView != null) {
			webView.removeAllViews();
		}
		webView.destroy();
		super.onDestroy();
	}
	
	//设置标题和加载进度
	protected WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title is shown only when the subclass opted in and the last load did not
			// fail, so a failed page keeps the blank title set in `onReceivedError`.
			if (receivedTitle && !error) {
				setTitle(title);
			}
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// For example, progress 40 shows the bar at 40, and progress 100 hides it; the next
			// load below 100 makes it visible again.
			if(newProgress == 100){
				progressbar.setVisibility(View.GONE);
			}else{
				if(progressbar.getVisibility() == View.GONE){
					progressbar.setVisibility(View.VISIBLE);
				}
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);  
		}
	};
	
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			error = false;
			Log.i("123", url);
			// After a videoplayer or apk link is handled, the next intercepted URL is dropped
			// without loading and the flag is reset. For example, when a player link opens the
			// player, the following navigation is ignored and later ones load normally.
			if (justHandled) {
				justHandled = false;
			} else if (url.indexOf("http://videoplayer") >= 0){
				Uri uri = Uri.parse(url);
				String type = uri.getQueryParameter("type");
				String id = uri.getQueryParameter("id");
				Log.i("123", "type= " + type + "id= " + id);
				try {
					if("pic".equals(type)){
						//图集
						PlayerManager.play(context, 6, Integer.parseInt(id), 0);
					}else if("video".equals(type)){
						//视频
						PlayerManager.play(context, 1, Integer.parseInt(id), 0);
					}
				} catch (NumberFormatException e) {
					Log.i("123", "invalid id= " + id);
				}
				justHandled = true;
			} else if(url.endsWith(".apk") || url.endsWith(".APK")){
				//下载apk
				if (!Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {// 如果SD卡未安装
					Toast.makeText(BaseWebBrowserActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show();
				} else {
					Intent updateIntent = new Intent(BaseWebBrowserActivity.this,UpdateService.class);
					updateIntent.putExtra("url", url);
					//显示通知条的ID
					updateIntent.putExtra("notification_id", Public.notifId++);
					startService(updateIntent);
					justHandled = true;
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true in every branch means the WebView never loads the URL by itself;
			// plain links are loaded explicitly by `view.loadUrl`.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Clears the previous page's title while the new page loads.
			if (receivedTitle) {
				setTitle("");
			}
			// The mask's listener consumes every touch, which blocks interaction with the page
			// until `onPageFinished` hides the mask.
			if (showLoadding && maskLoadding != null) {
				maskLoadding.setVisibility(View.VISIBLE);
				maskLoadding.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (maskLoadding != null) {
				maskLoadding.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}
		

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// `error` is set even when the layout has no no-data mask.
			View v = findViewById(R.id.mask_nodata);
			error = true;
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				setTitle("");
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press hides the loading mask first, so the user can always get out from under
		// it.
		removeLoaddingMask();
		
		boolean handled = false;
		// Back steps through WebView history; only on the first page is the key passed to the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
