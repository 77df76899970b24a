/*
 * Sharing helpers. getAppWeiboName returns an empty string for any type. sendWeibo puts the user
 * id, content id, content type, text and picture path into Intent extras and starts
 * Share2WeiboActivity from the given Context, so a caller needs nothing beyond that Context.
 */
package com.ng.activity.share;

import android.content.Context;
import android.content.Intent;

/**
 * 分享相关的辅助方法
 * 
 */
public class ShareManager {
	private static final String LABEL[] = { "分享到微博" , 
											"发给微信好友" ,
											"短信分享" };

	/**
	 * 功能：获取微博名字
	 * 
	 * @param type
	 *            分享类型
	 * @return ""
	 */

	public static String getAppWeiboName(int type) {
		return "";
	}
	
	/**
	 * 功能：打开微博分享界面
	 */

	public static void sendWeibo(Context ctx, int userId, int contentId, int contentType, String content, String picPath) {
		Intent xintent = new Intent(ctx, Share2WeiboActivity.class);
		xintent.putExtra("userId", userId);
		xintent.putExtra("content", content);
		xintent.putExtra("contentId",contentId);
		xintent.putExtra("contentType", contentType);
		xintent.putExtra("picPath", picPath);
		ctx.startActivity(xintent);
	}
}
