package com.jalnefen.pms.controller;

import android.content.Context;

import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ResultInfo;

import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

/**
 * Paid product endpoints.
 */
public class ProductController {

	/**
	 * 检查手机号码是否已订购产品
	 * @param ctx context
	 * @param contentId 内容id
	 * @param contentType 内容类型
	 * @param mobilePhone 付费手机号码
	 * @param productCode 产品编码: 1001 包月, 1002 按次
	 * @param callBack 异步回调: true only when the server answers success; a failed or empty reply
	 *            gives false
	 */
	public static void check(Context ctx, int contentId, int contentType, String mobilePhone,
			String productCode, final Listener<Boolean, Void> callBack) {
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", contentId);
		entity.put("contentType", contentType);
		// The phone number and product code are passed as given, without any check here.
		entity.put("mobilePhone", mobilePhone);
		entity.put("productCode", productCode);
		entity.put("portalId", 56);

		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setName("产品订购检查");
		// With the cache off, every check asks the server, so an answer from before an order is
		// never reused.
		http.setUseCache(false);
		http.setUrl(Public.getUrl("/pms-service/product/product_check"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (callBack != null && !callBack.isCancel()) {
					// A failed reply still reaches the listener, as false. The second argument is
					// always null.
					ResultInfo ri = new ResultInfo(QLJsonUtil.doJSONObject(reply.getReplyMsgAsString()));
					callBack.onCallBack(ri.isSuccess(), null);
				}
			}
		});
	}
}
