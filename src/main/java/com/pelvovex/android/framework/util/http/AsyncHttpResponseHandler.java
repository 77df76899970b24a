package com.pelvovex.android.framework.util.http;

/**
 * 异步 HTTP 回调（android-async-http 1.4.4），回调在发起请求的线程上执行。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
