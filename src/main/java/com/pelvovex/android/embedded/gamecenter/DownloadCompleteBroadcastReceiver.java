/*
 * Handles a download-finished broadcast under either of two action strings: it looks up the
 * finished download's "uri" column through the provider DownloadManager, logs it, and then sends a
 * GET request to that address. The url field carries the looked-up value from getLocalUri to
 * httpTask, so the lookup has to run before the request.
 */
package com.pelvovex.android.embedded.gamecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pelvovex.android.embedded.gamecenter.provider.DownloadManager;
import com.pelvovex.android.framework.util.JPLogger;
import com.pelvovex.android.framework.util.http.AsyncHttpClient;
import com.pelvovex.android.framework.util.http.AsyncHttpResponseHandler;

public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

	private DownloadManager mDownloadManager;
	private String url = "";

	@Override
	public void onReceive(Context mContext, Intent intent) {
		if (intent.getAction().equals(
				"android.intent.action.DOWNLOAD_COMPLETE")
				|| intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETED")) {

			// A missing extra gives id 0, and the query then filters on id 0.
			Long mId = intent.getLongExtra("extra_download_id", 0);

			mDownloadManager = new DownloadManager(mContext.getContentResolver(),
					mContext.getPackageName());
			mDownloadManager.setAccessAllDownloads(true);

			// Has to run before httpTask, which reads this.url.
			this.url = getLocalUri(mId);

			if (intent.getAction().equals(
					"android.intent.action.DOWNLOAD_COMPLETE")) {
				JPLogger.d("temp", "ACTION_DOWNLOAD_COMPLETE 接收到下载完成通知！"
						+ this.url);

			}
			if (intent.getAction().equals(
					"android.intent.action.DOWNLOAD_COMPLETED")) {
				JPLogger.d("temp", "ACTION_DOWNLOAD_COMPLETED 接收到下载完成通知！"
						+ this.url);

			}
			httpTask();

		}
	}

	private String getLocalUri(long id) {
		String uriString = "";

		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		baseQuery.setFilterById(id);

		Cursor cursor = mDownloadManager.query(baseQuery);

		int mUriColumnId = cursor
				.getColumnIndexOrThrow("uri");

		// If several rows match, the last one wins. If none match, uriString stays "" and the
		// request goes to just "&status=1".
		while (cursor.moveToNext()) {
			uriString = cursor.getString(mUriColumnId);
		}
		cursor.close();
		return uriString;
	}

	private void httpTask() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The suffix starts with '&', so it joins a query string already present in the stored
		// uri.
		client.get(this.url + "&status=1", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				JPLogger.d("http", "下载成功请求返回值：" + content);
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

		});
	}
}
