package com.ng.downloader.http;

import java.util.HashMap;

/**
 * One request for HttpConnection: url, the task's UUID, method (GET unless data is set as POST),
 * request headers and an optional body.
 */
public class HttpRequest {
	private String url;
	private String uuid;
	/**
	 * setData leaves the method unchanged, so sending a body as POST also needs setMethod("POST").
	 */
	private String method = "GET";
	private HashMap<String, String> headers;
	private byte[] data;

	public HttpRequest(String url, String uuid) {
		this.url = url;
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public String getUUID() {
		return uuid;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Returns this request's own map, or null until a header is set; changes made through it reach
	 * the request.
	 */
	public HashMap<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Copies the given headers (may be null), so later setHeader calls leave the caller's map as it is.
	 */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers == null ? null : new HashMap<String, String>(headers);
	}

	public void setHeader(String key, String value) {
		// Created on first use, so getHeaders stays null until some header is set.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}

	public String getHeader(String key) {
		return headers == null ? null : headers.get(key);
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The array is stored as given, not copied, so later changes to it show in the request.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
