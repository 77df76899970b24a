/*
 * Logs the requested url and always returns a new VitamioMediaPlayer, whatever the url holds.
 */
package com.ng.activity.player;

import android.content.Context;

import org.ql.utils.debug.QLLog;

public class MediaPlayerManager {

	public static IMediaPlayer getMediaPlayer(Context context, String url){
		
		QLLog.e("base on this url to create player --> " + url);
		
		return new VitamioMediaPlayer(context);
 	}
	
}
