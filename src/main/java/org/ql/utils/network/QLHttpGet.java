package org.ql.utils.network;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * GET请求: 参数由resetEntity拼在url后.
 */
public class QLHttpGet extends QLHttpUtil {

	public QLHttpGet(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection prepare() throws IOException {
		String query = resetEntity(entity);
		String u = url;
		if (query != null && query.length() > 0)
			u = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		setRequestKey("GET " + u);
		HttpURLConnection conn = open(u);
		conn.setRequestMethod("GET");
		return conn;
	}
}
