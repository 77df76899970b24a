/*
 * Builds the query string for GET requests through the shared request base class. It URL-encodes
 * each non-null entry with the inherited encoder, logs every key, and appends portalId=56 when the
 * text does not already contain portalId. The result is key=value pairs joined by '&' with no
 * trailing separator, ordered as the map iterates its keys.
 */
package smc.ng.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpGet;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;

/**
 * 自动补充portalId参数的GET请求
 */
public class SMCHttpGet extends QLHttpGet{

	private final String tag = SMCHttpGet.class.getSimpleName();
	
	public SMCHttpGet(Context context) {
		super(context);
	}
	
	@Override
	protected String resetEntity(Map<String, ? extends Object> entity) throws UnsupportedEncodingException {
		String str = "";
		if(entity != null && !entity.isEmpty())
		{
			for(String key : entity.keySet())
			{
				Object value = entity.get(key);
				QLLog.i(tag, getLogName() + "key=value : " + key + "=" + value);
				// Null values are skipped, so their keys never reach the query string.
				if(value != null)
				{
					str = str + key + "=" + URLEncoder.encode(value.toString(), encoder) + "&";
				}
				else
				{
					QLLog.i(tag, getLogName() + "value=null");
				}
			}
		}
		//每一个GET请求都需要有PortalID参数
		if(str.indexOf("portalId") == -1)
		{
			// The check is a plain substring search over the whole built string, so the text
			// portalId inside any key or encoded value also counts as present.
			str = str + "portalId=56&";
		}
		//删除最后的&字符
		if(!TextUtils.isEmpty(str) && 
				str.substring(str.length() - 1, str.length()).equals("&"))
		{
			// Example: a map holding only a=1 builds "a=1&portalId=56&", which is trimmed here to
			// "a=1&portalId=56".
			str = str.substring(0, str.length() - 1);
		}
		QLLog.i(tag, getLogName() + "实体重置后 : " + str);
		return str;
	}
	
	
	@Override
	public void onCallBack(QLHttpReply reply, QLHttpResult listener) 
	{
		super.onCallBack(reply, listener);
	}
}
