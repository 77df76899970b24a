/*
 * Picks playable streams for a broadcast channel. getBroadcastResource filters the channel's
 * resources by type, operator and name and collapses same-named entries into maps of name, url and
 * streamProtocol. getBestestUrl then probes those urls in list order on a background thread and
 * hands the first one that answers HTTP 200 to a callback. getRealUrl only logs where a URL ends
 * up.
 */
package com.ng.activity.player;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.BroadcastResource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.ql.utils.debug.QLLog;

/** 过滤video视频流 */
public class VideoMediasFilter {

	/** 过滤广播频道流 */
	public static List<Map<String, String>> getBroadcastResource(
			BroadcastChannel channelInfo,int resType) {
		// Stays null when the channel has no resources or none pass the filter, so callers get
		// null rather than an empty list.
		List<Map<String, String>> ress = null;
		if (channelInfo.getResources() != null && channelInfo.getResources().isEmpty() == false) {
			
			List<BroadcastResource> listIPTV = new ArrayList<BroadcastResource>();
			for (BroadcastResource res : channelInfo.getResources()) {
				// Keeps only entries of the requested type, with operator 6 and a name other than
				// "流畅".
				if (res.getResType() != resType ||
					res.getOperator() != 6 ||
					"流畅".equals(res.getResName())) { 
					continue;
				}
				listIPTV.add(res);
			}

			if (listIPTV.size() != 0) {
				ress = new ArrayList<Map<String, String>>();
				for (BroadcastResource res : listIPTV) {
					boolean isNew = true;
					// 同名资源只保留streamProtocol较小的
					for (int i = 0, count = ress.size(); i < count; i++) {
						Map<String, String> item = ress.get(i);
						if (item.get("name").equals(res.getResName()) == true) {
							if (res.getStreamProtocol() < Integer.parseInt(item.get("streamProtocol"))) {
								isNew = true;
								ress.remove(i);
							} else {
								isNew = false;
							}
							break;
						}
					}

					if (isNew == true) {
						Map<String, String> data = new HashMap<String, String>();
						data.put("name", res.getResName());
						data.put("url", res.getResUrl());
						data.put("streamProtocol", res.getStreamProtocol() + "");
						ress.add(data);
					}
				}
			}
		}
		return ress;
	}
	
	 /**
	  * Opening the connection follows redirects by default, so the logged URL is the final one;
	  * nothing is returned and failures are only printed.
	  */
	 public static void getRealUrl(String strUrl){
		    try {
		      URL url = new URL (strUrl);
		      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		      int code = conn .getResponseCode();//用来判断HTTP返回状态的代码，可以等于302,200,404等等
		      String realurl = conn.getURL().toString();
		      QLLog.e("code: "+code+" url: "+realurl+"mimeType: "+ conn.getContentType());
		    } catch (Exception e) {
		      e.printStackTrace();
		    }

		  }

	/**
	 * 过滤不能播放的url
	 */
	public static String isValidable(String strUrl) {
		QLLog.e("资源检查 :"+strUrl);

		try {
			// This is a blocking network call, so it has to run off the main thread, as
			// getBestestUrl does. Only the connect timeout of 10 seconds is set; any status other
			// than 200, or any exception, gives null.
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setConnectTimeout(10000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				QLLog.e("这个资源没问题  :"+strUrl);
				return strUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		QLLog.e("这个资源有问题  :"+strUrl);
		return null;
	}

	@SuppressLint("NewApi")
	public static void getBestestUrl(final List<Map<String, String>> ress,
			final OnBestestUrlResult callback) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Urls are tried in list order and the first valid one wins; null comes back if
				// all fail. ress must not be null, since iterating it would throw.
				for (Map<String, String> item : ress) {
					String url = item.get("url");
					if (isValidable(url) != null) {
						return url;
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(String url) {
				// onPostExecute runs on the main thread, so the callback may touch views; it
				// receives null when no url passed.
				callback.onResult(url);
				super.onPostExecute(url);
			}

		};

		// From API 11 the task runs on a new cached pool, so it does not queue behind other tasks
		// on the default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			task.execute();
		}
	}

	public interface OnBestestUrlResult {
		public void onResult(String bestestUrl);
	}
}
