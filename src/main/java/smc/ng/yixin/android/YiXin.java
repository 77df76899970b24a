/*
 * Wraps the YiXin SDK for sharing text, an image by address, or a web page link. The constructor
 * registers the app key and turns on the SDK's info logging. Each send method builds a message and
 * wraps it in a request with a time-based transaction id and a scene chosen by isFriends. It then
 * returns the SDK's result.
 */
package smc.ng.yixin.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;
import im.yixin.sdk.util.SDKLogger;

import org.ql.weibo.R;

public class YiXin {
	private Context context;
	private IYXAPI api;

	public YiXin(Context context) {
		this.context = context;
		String appkey = context.getResources().getString(R.string.yixin_appkey);
		api = YXAPIFactory.createYXAPI(context, appkey);
		api.registerApp();
		SDKLogger.setOpenInfoLogger(true);
	}

	/**
	 * 发送文本
	 * 
	 * @param text 文本内容
	 * @param isFriends 是否分享到朋友圈
	 * @return boolean
	 */
	public boolean sendReqText(String text, boolean isFriends) {
		// 初始化一个YXTextMessageData对象
		YXTextMessageData textObj = new YXTextMessageData();
		textObj.text = text;

		// 用YXTextMessageData对象初始化一个YXMessage对象
		YXMessage msg = new YXMessage();
		msg.messageData = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = "smc_ng_" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isFriends ? 1 : 0;

		// 调用api接口发送数据到易信
		return api.sendRequest(req);
	}

	/**
	 * 判断是否安装了易信客户端，未安装时toast提示
	 * 
	 * @return boolean
	 */
	public boolean isYXAppInstalled() {
		boolean result = api.isYXAppInstalled();
		// Unlike the WeChat wrapper, the toast is shown on every failed check, with no way to
		// suppress it.
		if (!result) {
			Toast.makeText(context, "你还没安装易信呢！", Toast.LENGTH_LONG).show();
		}
		return result;
	}

	/**
	 * 图文混合
	 */
	public boolean sendReqTextImage(String title, String url, Bitmap bmp, boolean isFriends) {
		try {
			// 初始化一个YXImageMessageData对象
			YXImageMessageData imgObj = new YXImageMessageData();
			imgObj.imageUrl = url;

			// 用YXMessage对象包装
			YXMessage msg = new YXMessage();
			msg.messageData = imgObj;
			// The thumbnail is always forced to 200 by 200 pixels, which stretches non-square
			// images.
			Bitmap thumb_bmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
			// createScaledBitmap can return the same object when no scaling is needed, so bmp is
			// recycled only when a new copy was made. The caller must not use its bitmap after
			// this call.
			if (thumb_bmp != bmp) {
				bmp.recycle();
			}
			msg.thumbData = BitmapUtil.bmpToByteArray(thumb_bmp, true); // 设置缩略图

			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = "smc_ng_" + String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = isFriends ? 1 : 0;

			// 调用api接口发送数据到易信
			return api.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送链接
	 * 
	 * @param url 网页地址
	 * @param bmp 缩略图
	 * @param isFriends 是否分享到朋友圈
	 * @return boolean
	 */
	public boolean sendReqWebpage(String title, String text, String url, Bitmap bmp, boolean isFriends) {
		YXWebPageMessageData webpage = new YXWebPageMessageData();
		// url must be non-null, since trim is called on it, and no exception in this method is
		// caught.
		webpage.webPageUrl = url.trim();
		YXMessage msg = new YXMessage(webpage);
		msg.title = title;
		msg.description = text;
		msg.thumbData = BitmapUtil.bmpToByteArray(bmp, true);

		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = "smc_ng_" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isFriends ? 1 : 0;
		return api.sendRequest(req);
	}
}
