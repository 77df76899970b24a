/*
 * Reports whether the device has an available active network, using the system ConnectivityManager
 * obtained from the application context. HttpConnection.connect calls it before opening any URL.
 */
package com.ng.downloader.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ng.AndroidFactory;

import org.ql.utils.debug.QLLog;

public class NetworkAccessState {
	private static final String TAG = NetworkAccessState.class.getSimpleName();
	private static NetworkAccessState instance = null;
	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static NetworkAccessState getInstance(){
		if(instance == null){
			instance = new NetworkAccessState();
		}
		return instance;
	}
	public boolean isNetWorkValid(){
		boolean netSataus  = false ;
		ConnectivityManager conManager = (ConnectivityManager)AndroidFactory.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network the result stays false; otherwise it is the network's
		// availability flag.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if(networkInfo != null)
		{
			netSataus = networkInfo.isAvailable()  ;
		}
		QLLog.i(TAG, netSataus ? "当前网络可用" : "当前网络不可用");
		return netSataus ;
	}
}
