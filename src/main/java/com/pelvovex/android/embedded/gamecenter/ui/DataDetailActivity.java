/*
 * Shows one web page in a WebView under a back button and a title. The page comes from the
 * launching intent: a serialized DataInfo under "dataInfo" supplies both URL and title, otherwise
 * a plain "weburl" string supplies the URL alone. Links tapped inside the page load in the same
 * WebView, and a LoadView shows a loading state while each page is fetched and the list state once
 * it finishes.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.entity.DataInfo;
import com.pelvovex.android.embedded.gamecenter.view.LoadView;

public class DataDetailActivity extends Activity {

	private Button datadetail_btn_back;

	private TextView datadetail_title;

	private WebView datadetail_web;

	private DataInfo dataInfo;


	private String weburl;

	private String gameid;

	private LoadView mLoadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datadetail);
		// findViews must run first, because setListener and initViews dereference the view fields
		// it fills.
		findViews();
		setListener();
		initViews();
	}

	private void setListener() {
		datadetail_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findViews() {
		datadetail_btn_back = (Button) findViewById(R.id.datadetail_btn_back);
		datadetail_title = (TextView) findViewById(R.id.datadetail_title);
		datadetail_web = (WebView) findViewById(R.id.datadetail_web);
		mLoadView = (LoadView) findViewById(R.id.datadetail_loadview);
	}

	private void initViews() {
		datadetail_web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点入网页内部链接时调用
				view.loadUrl(url);//根据传入的参数再去加载新的网页  
				return true;//表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Fires for every page, including links followed inside the WebView, so the
				// loading overlay reappears on each navigation.
				mLoadView.showStatus(LoadView.LOAD_LOADING);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadView.showStatus(LoadView.LOAD_LIST);
				super.onPageFinished(view, url);
			}

		});
		Bundle bundle = DataDetailActivity.this.getIntent().getExtras();
		if (bundle != null) {
			dataInfo = (DataInfo) bundle.getSerializable("dataInfo");
			weburl = bundle.getString("weburl");
		}
		// DataInfo wins when both extras are present; with only weburl the title is left
		// unchanged, and with neither nothing is loaded.
		if (dataInfo != null) {
			datadetail_web.loadUrl(dataInfo.getWeburl());
			datadetail_title.setText(dataInfo.getTitle());
		} else if (weburl != null) {
			datadetail_web.loadUrl(weburl);
		}

	}

}
