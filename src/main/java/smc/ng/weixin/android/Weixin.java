/*
 * Wraps the WeChat SDK for sharing. The constructor registers the app key, and the check methods
 * query the installed client. sendReq then chooses between a plain text message and a web page
 * card with a thumbnail. Both senders build a request tagged with a time-based transaction id and
 * return the SDK's result, so false means the request was not handed over.
 */
package smc.ng.weixin.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.ql.weibo.R;

public class Weixin {
	/**
	 * Lowest value of getWXAppSupportAPI at which isWXAppFriend reports timeline sharing as
	 * supported.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Starting edge length, in pixels, passed when the thumbnail is first encoded.
	 */
	private static final int THUMB_SIZE = 150;

	private Context context;
	private IWXAPI api;

	public Weixin(Context context) {
		this.context = context;
		String appkey = context.getResources().getString(R.string.weixin_appkey);
		api = WXAPIFactory.createWXAPI(context, appkey, true);
		api.registerApp(appkey);
	}

	/**
	 * 判断是否安装了微信客户端
	 * 
	 * @param showMsg 是否运行toast提示未安装微信客户端
	 * @return boolean
	 */
	public boolean isWXAppInstalled(boolean showMsg) {
		boolean result = api.isWXAppInstalled();
		if (!result && showMsg) {
			Toast.makeText(context, "你还没安装微信呢！", Toast.LENGTH_LONG).show();
		}
		return result;
	}

	/**
	 * 判断微信客户端是否支持分享朋友到朋友圈
	 * 
	 * @return boolean
	 */
	public boolean isWXAppFriend() {
		return (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION);
	}

	/**
	 * 打开微信客户端
	 * 
	 * @return 如果没安装微信将返回false
	 */
	public boolean openWXApp() {
		return api.openWXApp();
	}

	/**
	 * 分享文本信息到微信好友
	 * 
	 * @param text 文本内容
	 * @param isFriend 是否分享到朋友圈
	 * @return boolean
	 */
	public boolean sendReq(String title, String text, String url, Bitmap bmp, boolean isFriend) {
		boolean result;
		// A missing or empty title or url falls back to a text-only message, and bmp is then
		// ignored.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			result = sendReqText(text, isFriend);
		} else {
			result = sendReqTextImage(title, text, url, bmp, isFriend);
		}
		return result;
	}

	private boolean sendReqText(String text, boolean isFriend) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，title字段不起作用
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		if (isFriend) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// The transaction id is the current time in milliseconds with a fixed prefix, so two
		// requests sent in the same millisecond share an id.
		req.transaction = "smc_ng_" + String.valueOf(System.currentTimeMillis());
		req.message = msg;

		// 调用api接口发送数据到微信
		return api.sendReq(req);
	}

	private boolean sendReqTextImage(String title, String text, String url, Bitmap bmp, boolean isFriend) {
		WXWebpageObject object = new WXWebpageObject();
		object.webpageUrl = url.trim();

		WXMediaMessage msg = new WXMediaMessage(object);
		msg.title = title;
		msg.description = text;
		if (bmp != null) {
			// 缩小缩略图边长，直到数据不超过32000字节
			double side = THUMB_SIZE;
			do {
				msg.thumbData = Util.getBitmapBytes(bmp, false, (int) side, (int) side);
				Log.i("信息", "bitmap lenght = " + msg.thumbData.length + " side = " + side);
				// Scales the edge by the overshoot ratio: 64000 bytes at side 150 gives side 75
				// for the next pass. The loop ends once the data fits in 32000 bytes.
				side *= 32000.0 / msg.thumbData.length;
			} while (32000 < msg.thumbData.length);
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		if (isFriend) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// For the timeline scene the text replaces the title set above.
			msg.title = text;
		}
		req.transaction = "smc_ng_" + String.valueOf(System.currentTimeMillis());
		req.message = msg;

		// 调用api接口发送数据到微信
		return api.sendReq(req);
	}
}
