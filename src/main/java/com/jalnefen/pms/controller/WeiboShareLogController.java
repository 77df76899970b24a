package com.jalnefen.pms.controller;

import android.content.Context;

import com.ng.data.Public;

import java.util.HashMap;

import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpPost;
import smc.ng.weibo.android.WeiboType;

/**
 * 微博分享日志服务
 */
public class WeiboShareLogController {
	
	/**
	 * 保存日志.
	 * @param c 上下文对象
	 * @param contentId 内容编号
	 * @param contentType 内容类型
	 * @param userAccount 用户账号
	 * @param weiboAccount 发布该微博的微博账号
	 * @param shareContent 分享的内容
	 * @param type 分享到哪个平台
	 */
	public static void save(final Context c, final int contentId, final int contentType, 
		String userAccount, String weiboAccount, String shareContent, WeiboType type) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("portalId", 56); //门户编号
		entity.put("contentId", contentId); //内容编号
		entity.put("contentType", contentType); //内容类型
		entity.put("userAccount", userAccount); //用户账号
		entity.put("weiboAccount", weiboAccount); //发布该微博的微博账号
		entity.put("shareContent", shareContent); //分享的内容
		// Only the two known platforms set "weiboType". Any other value, including null, sends the
		// log without that field.
		if (type == WeiboType.SINA_WEIBO) {
			entity.put("weiboType", "sina"); //分享到哪个平台 
		} else if (type == WeiboType.TENCENT_WEIBO) {
			entity.put("weiboType", "tencent");
		}
		QLHttpUtil http = new SMCHttpPost(c);
		http.setName("微博分享日志");
		http.setUrl(Public.getUrl("/pms-service/weibo/share/log_save"));
		http.setEntity(entity);
		// No result handler is given, so the caller never learns whether the log was stored.
		http.startConnection(null);
	}
	
	
}
