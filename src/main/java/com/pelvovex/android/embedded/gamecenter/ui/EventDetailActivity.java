/*
 * Shows a gift package's web page in a WebView and tells the page whether that package's code has
 * already been fetched. onCreate looks up the views, wires the back button and then calls
 * initViews, which installs the GiftPackage JavaScript bridge and a WebViewClient before it reads
 * the intent extras and loads the first URL. The host of that first URL becomes bridgeHost, which
 * decides on each later navigation whether the bridge is re-added or removed. When each page
 * finishes, the DAO is checked by package id and the result is pushed into the page through a
 * setFetched call.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.db.PackageCodeInfoDao;
import com.pelvovex.android.embedded.gamecenter.entity.PackageCodeInfo;
import com.pelvovex.android.embedded.gamecenter.entity.PackageInfo;
import com.pelvovex.android.embedded.gamecenter.view.LoadView;
import com.pelvovex.android.embedded.gamecenter.web.GiftPackage;

/**
 * 礼包详情。
 */
public class EventDetailActivity extends Activity {
	
	/**
	 * Read from the "packageInfo" extra; when present, it takes precedence over weburl and
	 * packageid both for the URL to load and for the id used in the DAO lookups.
	 */
	private PackageInfo packageInfo ;
	private  Button eventdetail_btn_back ;
	private WebView eventdetail_web ;
	private TextView eventdetail_title ;
	private LoadView mLoadView;
	
	private String weburl ;
	/**
	 * The empty default is overwritten whenever extras exist, so this becomes null if that bundle
	 * lacks a "packageid" entry.
	 */
	private String packageid = "";
	/**
	 * Host of the first URL loaded; it stays null when no URL was supplied or the URL has no host
	 * part.
	 */
	private String bridgeHost ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventdetail);
		findViews();
		setListener();
		// Must run after findViews, because initViews dereferences the WebView, the title view and
		// the load view.
		initViews();
	}
	private void setListener(){
		eventdetail_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findViews() {
		eventdetail_btn_back = (Button) findViewById(R.id.eventdetail_btn_back);
		eventdetail_title = (TextView) findViewById(R.id.eventdetail_title);
		eventdetail_web = (WebView) findViewById(R.id.eventdetail_web);
		mLoadView = (LoadView) findViewById(R.id.eventdetail_loadview);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) 
	private void initViews() {
		eventdetail_web.getSettings().setJavaScriptEnabled(true);
		// Registers the bridge before the first load, since the per-navigation host check below
		// only runs inside shouldOverrideUrlLoading.
		eventdetail_web.addJavascriptInterface(new GiftPackage(EventDetailActivity.this,eventdetail_web), "GiftPackage");
		eventdetail_web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = hostOf(url);
				// The comparison ignores case, so a link whose host differs from bridgeHost only
				// in letter case keeps the bridge; any other host, or a URL without a host, drops
				// it.
				if (bridgeHost != null && bridgeHost.equalsIgnoreCase(host)) {
					view.addJavascriptInterface(new GiftPackage(EventDetailActivity.this, view), "GiftPackage");
				} else if (android.os.Build.VERSION.SDK_INT >= 11) {
					view.removeJavascriptInterface("GiftPackage");
				}
				view.loadUrl(url);
				// Loading the URL here and returning true keeps every navigation inside this
				// WebView.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadView.showStatus(LoadView.LOAD_LIST);
				super.onPageFinished(view, url);
				boolean bFetch = false;
				if(packageInfo != null){
					bFetch = PackageCodeInfoDao.getInstance().isAlreadyFetch(packageInfo.getId());
				}else{
					bFetch =PackageCodeInfoDao.getInstance().isAlreadyFetch(packageid);
				}
				if (bFetch) {
					// Uses the same id choice as the check above: packageInfo's id when present,
					// otherwise packageid.
					PackageCodeInfo information = PackageCodeInfoDao.getInstance().selectPackageCodeInfo(packageInfo != null ? packageInfo.getId() : packageid);
					if (information != null) {
						String code = information.getCode();
						// The stored code is placed between single quotes, so a code X reaches the
						// page as setFetched(true,'X'); when no record is found, nothing is sent.
						String jsurl ="javascript:setFetched(true,'"+code+"')";
						eventdetail_web.loadUrl(jsurl);
					}
				}else{
					eventdetail_web.loadUrl("javascript:setFetched(false,'')");
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoadView.showStatus(LoadView.LOAD_LOADING);
				super.onPageStarted(view, url, favicon);
			}
		});
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			packageInfo = (PackageInfo) bundle.getSerializable("packageInfo");
			weburl = bundle.getString("weburl") ;
			packageid = bundle.getString("packageid");
		}
		// The title is only set from packageInfo; a bare weburl leaves the layout's default title.
		if(packageInfo != null ){
			bridgeHost = hostOf(packageInfo.getWeburl());
			eventdetail_web.loadUrl(packageInfo.getWeburl());
			eventdetail_title.setText(packageInfo.getTitle());
		}else if(weburl != null){
			bridgeHost = hostOf(weburl);
			eventdetail_web.loadUrl(weburl);
		}
		
	}

	private static String hostOf(String url) {
		// Returns null for a null URL instead of parsing it.
		return url == null ? null : Uri.parse(url).getHost();
	}
	
	
}
