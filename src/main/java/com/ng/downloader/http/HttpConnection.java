/*
 * Runs one HTTP request on its own thread. run() checks the network, opens and configures an
 * HttpURLConnection through connect(), writes any request body, reads the status code and hands a
 * 2xx stream to the subclass's handleResponse. Listener callbacks report connecting, connected and
 * numeric error codes, each tagged with the request's UUID. The conn and in fields are shared by
 * connect, getInputStream and close, so close() releases whatever was opened. A subclass gets
 * handleConnectingFail when setup fails, and otherwise handleConnectionFinished after the
 * exchange.
 */
package com.ng.downloader.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ql.utils.debug.QLLog;

public abstract  class HttpConnection implements Runnable {
	private static final String TAG =  HttpConnection.class.getSimpleName();
	protected static final int CONNECTION_STATE_CONNECTING = 0;
	protected static final int CONNECTION_STATE_CONNECTED = 1;
	protected static final int CONNECTION_STATE_FINISH = 2;
	private String name = "";
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Starts at -1 before run(), then moves CONNECTING, CONNECTED, FINISH; it stays CONNECTING
	 * when setup fails.
	 */
	protected int  httpConnectionState = -1;
	protected HttpRequest request = null;
	protected HttpConnectionListener listener = null;
	protected HttpURLConnection conn = null;
	protected InputStream in = null;



	/**
	 * Called only for 2xx codes; the stream is already stored in `in`, so close() shuts it after
	 * this returns.
	 */
	public abstract void handleResponse(InputStream in,int responseCode) throws IOException;

	public abstract void handleConnectingFail();

	public abstract void handleConnectionFinished();

	@Override
	public void run(){
		httpConnectionState = CONNECTION_STATE_CONNECTING;
		if(listener != null) {
			listener.onConnecting(request.getUUID());
		}
		// Setup error codes are 100 for no network, 101 for a malformed URL and 102 for any other
		// I/O or runtime failure.
		boolean hasException = false;
		try {
			connect();
		} catch (NetWorkInvalidException e) {
			e.printStackTrace();
			hasException = true;
			if(listener != null) {
				listener.onError(100,request.getUUID());
			}
		} catch(MalformedURLException ex){
			ex.printStackTrace();
			hasException = true;
			if(listener != null) {
				listener.onError(101,request.getUUID());
			}
		} catch (IOException e) {
			hasException = true;
			e.printStackTrace();
			if(listener != null) {
				listener.onError(102,request.getUUID());
			}
		} catch (Exception e) {
			hasException = true;
			e.printStackTrace();
			if(listener != null) {
				listener.onError(102,request.getUUID());
			}
		} finally {
			QLLog.i(TAG, "finally hasException " + hasException);
			// Returning from finally ends run() on failure, so the connected phase and
			// handleConnectionFinished are skipped and only handleConnectingFail runs.
			if(hasException) {
				close();
				handleConnectingFail();
				return;
			}
		}
		httpConnectionState = CONNECTION_STATE_CONNECTED;
		if(listener != null) {
			listener.onConnected(request.getUUID());
		}
		try {

			// A body is written only when non-empty; connect() enables output only for POST
			// requests.
			if(request.getData() != null && request.getData().length > 0) {
				QLLog.i(TAG, "send data");
				sendData(request.getData());
			}
			int responseCode = conn.getResponseCode();
			QLLog.i(TAG, "responseCode " + responseCode);
			// Integer division keeps 200 through 299: 204 / 100 = 2 goes to handleResponse, while
			// 304 / 100 = 3 reports error 103.
			if(responseCode / 100 == 2){
				handleResponse(getInputStream(), responseCode);
			}  else {
				if(listener != null) {
					listener.onError(103,request.getUUID());
				}

			}

		} catch (IOException e) {
			// Failures after connecting, whether writing, reading the status or inside
			// handleResponse, all report code 104.
			e.printStackTrace();
			if(listener != null) {
				listener.onError(104,request.getUUID());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null) {
				listener.onError(104,request.getUUID());
			}
		} finally {
			// Runs after every connected attempt, successful or not, so resources are released
			// before the subclass is told it finished.
			QLLog.i(TAG, " run end ");
			httpConnectionState = CONNECTION_STATE_FINISH;
			close();
			handleConnectionFinished();
		}

	}

	/**
	 * Throws before opening anything when no network is active. Only POST turns on input and
	 * output, each header entry becomes a request property, and both timeouts are set before
	 * conn.connect().
	 */
	public HttpURLConnection connect() throws MalformedURLException ,IOException, NetWorkInvalidException {
		QLLog.i(TAG,name + " connect");
		if(!NetworkAccessState.getInstance().isNetWorkValid()){
			QLLog.i(TAG, "NetWorkInvalid");
			throw new NetWorkInvalidException();
		}
		URL url = new URL(request.getUrl());
		try {
			conn = (HttpURLConnection) url.openConnection();

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		conn.setRequestMethod(request.getMethod());
		if("POST".equalsIgnoreCase(request.getMethod())){
			conn.setDoInput(true);
			conn.setDoOutput(true);
		}
		HashMap<String, String> headers = request.getHeaders();
		if(headers != null && !headers.isEmpty()){
			Set<Map.Entry<String, String>> entries = headers.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entries.iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		// 60 * 1000 ms gives 60 seconds for connecting and for each read.
		conn.setConnectTimeout(60 * 1000);
		conn.setReadTimeout(60 * 1000);
		try {
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		QLLog.i(TAG,name + " connected");
		return conn;
	}


	/**
	 * Closes the output stream after writing; run() calls this before getResponseCode so the body
	 * goes out with the request.
	 */
	protected void sendData(byte[] data) throws IOException {
		QLLog.i(TAG,"POST send data");
		OutputStream os = conn.getOutputStream();
		os.write(data);
		os.flush();
		os.close();
	}

	public InputStream getInputStream() throws IOException {
		in = conn.getInputStream();
		return in;
	}
	/**
	 * Nulls both fields, so a second call does nothing; disconnect runs in finally even if closing
	 * the stream throws.
	 */
	public void close(){
		QLLog.i(TAG, "close ---- ");
		try {
			if(in != null){
				in.close();
				in = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(conn != null){
				conn.disconnect();
				conn = null;
			}
		}

	}

}
