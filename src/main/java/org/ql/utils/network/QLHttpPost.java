package org.ql.utils.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * POST请求: 请求体由getHttpEntity给出(默认为resetEntity拼出的表单).
 */
public class QLHttpPost extends QLHttpUtil {

	public QLHttpPost(Context context) {
		super(context);
	}

	protected HttpEntity getHttpEntity() {
		try {
			return new StringEntity(resetEntity(entity),
					ContentType.create("application/x-www-form-urlencoded", encoder));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected HttpURLConnection prepare() throws IOException {
		HttpEntity body = getHttpEntity();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (body != null)
			body.writeTo(bos);
		setRequestKey("POST " + url + "\n" + new String(bos.toByteArray(), "UTF-8"));
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		Header type = body == null ? null : body.getContentType();
		if (type != null)
			conn.setRequestProperty("Content-Type", type.getValue());
		write(conn.getOutputStream(), bos.toByteArray());
		return conn;
	}
}
