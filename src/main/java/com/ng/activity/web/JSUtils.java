/*
 * Bridges page JavaScript in a WebView to native code: addToWebView registers an instance under
 * the name "SmcAndroid". Page scripts call the play methods, which pass their arguments to
 * PlayerManager with this context. request() fetches a URL and calls back into the page with the
 * response. runOnAndroidJavaScript calls the page's get4Android function with the current time.
 */
package com.ng.activity.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.ng.data.manager.PlayerManager;
import com.jalnefen.pms.util.Base64;

import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

public class JSUtils {

	private WebView webView;
	private Context activity;
	private final String tag = "JSUtils";

	/**
	 * Private, so instances come only from addToWebView, which binds one to the given WebView.
	 */
	private JSUtils(Context activity, WebView webView) {
		super();
		this.activity = activity;
		this.webView = webView;
	}

	public static void addToWebView(Context activity, WebView webView) {
		JSUtils jsUtils = new JSUtils(activity, webView);
		webView.addJavascriptInterface(jsUtils, "SmcAndroid");
	}

	public void runOnAndroidJavaScript() {
		// Passes the current time in milliseconds as a quoted string argument to the page function
		// get4Android.
		String strCall = "javascript:get4Android('"
				+ System.currentTimeMillis() + "')";
		QLLog.e(strCall);
		webView.loadUrl(strCall);
	}

	/**
	 * 播放视频
	 */
	public void play(int contentType, int contentId, int feeFlag) {
		QLLog.e(tag, "play(int contentType,int contentId,int feeFlag)!!!");
		// The context must be an Activity, since the cast reads the "sectionId" extra from its
		// launching intent; -1 is used when that extra is absent.
		PlayerManager.play(activity, contentType, contentId, feeFlag, ((Activity) activity).getIntent()
				.getIntExtra("sectionId", -1));
	}

	public void playSimpleVideo(String title, String url, int contentId,
			int contentTyep, int feeFlag) {
		QLLog.e(tag,
				"playSimpleVideo(String title,String url,int contentId,int contentTyep,int feeFlag)!!!");
		PlayerManager.playSimpleVideo(activity, title, url, contentId,
				contentTyep, feeFlag);
	}

	public void playSimpleVideo(String title, String url, boolean replay,
			int contentId, int contentTyep, int feeFlag) {
		QLLog.e(tag,
				"playSimpleVideo(String title,String url,boolean replay,int contentId,int contentType,int feeFlag)");
		PlayerManager.playSimpleVideo(activity, title, url, replay, contentId,
				contentTyep, feeFlag);
	}

	public void playGame(int id) {
		QLLog.e(tag, "playGame(int id)");
		PlayerManager.playGame(activity, id);
	}

	public void playSection(int id, boolean parent) {
		QLLog.e(tag, "playSection(int id,boolean parent)");
		PlayerManager.playSection(activity, id, parent);
	}

	public void playBroadcastHorizontal(int id, int contentType, int feeFlag) {
		QLLog.e(tag, "playBroadcastHorizontal(int id,int contentType,int feeFlag)");
		PlayerManager.playBroadcastHorizontal(activity, id, contentType,feeFlag);
	}

	/**
	 * 通过http请求数据
	 * @param url
	 * @param callBackId 回调函数名,注意回调函数的参数是字符串
	 */
	public void request(String url, final String callBackId) {
		QLLog.e("request!!!");
		// Requires the callback to be a dotted JavaScript identifier path, such as "app.onData",
		// before it is joined into a javascript: URL. Any other value, including null, ends the
		// request silently without a callback.
		if (callBackId == null
				|| !callBackId.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			return;
		}
		QLHttpUtil http = new SMCHttpGet(activity);
		http.setUrl(url);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsgAsString() != null) {
					// Base64-encodes the reply body so it fits inside the single-quoted JavaScript
					// string argument; the page callback must decode it. When the reply has no
					// body, the string 'null' is passed instead.
					String strCall = "javascript:"
							+ callBackId
							+ "('"
							+ Base64.encodeBytes(reply.getReplyMsgAsString()
									.getBytes()) + "')";
					QLLog.e(strCall);
					webView.loadUrl(strCall);
				} else {
					webView.loadUrl("javascript:" + callBackId + "('null');");
				}
			}
		});
	}
}
