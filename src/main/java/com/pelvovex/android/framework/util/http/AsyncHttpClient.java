package com.pelvovex.android.framework.util.http;

/**
 * 异步 HTTP 客户端（android-async-http 1.4.4）。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
