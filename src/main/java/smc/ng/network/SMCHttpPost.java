/*
 * Supplies POST parameters through the shared request base class in two forms. resetEntity builds
 * a URL-encoded key=value string, and getHttpEntity builds a form-encoded body from the inherited
 * entity map. Both skip null values and add portalId=56 when it is absent, as the GET request
 * class does. They decide absence differently: resetEntity searches the built text, while
 * getHttpEntity compares keys exactly.
 */
package smc.ng.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpPost;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;

public class SMCHttpPost extends QLHttpPost{

	private final String tag = SMCHttpPost.class.getSimpleName();
	
	
	public SMCHttpPost(Context context) {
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
		//每一个POST请求都需要有PortalID参数
		if(str.indexOf("portalId") == -1)
		{
			// Example: an empty or null map yields just "portalId=56" once the trailing '&' is
			// removed below.
			str = str + "portalId=56&";
		}
		//删除最后的&字符
		if(!TextUtils.isEmpty(str) && 
				str.substring(str.length() - 1, str.length()).equals("&"))
		{
			str = str.substring(0, str.length() - 1);
		}
		QLLog.i(tag, getLogName() + "实体重置后 : " + str);
		return str;
	}
	
	
	@Override
	protected HttpEntity getHttpEntity(){
		QLLog.i(tag, getLogName() + "getHttpEntity ====> ");
		
		// 设置POST的参数，保存参数名字和参数值
		List<NameValuePair> listEntity = new ArrayList<NameValuePair>();

		boolean has_PortalId = false;
		// Here entity is the inherited map field; the local variable of the same name declared
		// further down only shadows it from that point on.
		if(entity != null && !entity.isEmpty())
		{
			for(String key : entity.keySet())
			{
				Object value = entity.get(key);
				QLLog.i(tag, getLogName() + "key=value : " + key + "=" + value);

				// Only an exact key match counts, so a value that happens to contain the text
				// portalId does not stop the default from being added.
				if("portalId".equals(key))
				{
					has_PortalId = true;
				}
				if("token".equals(key)){
					
				}
				
				if(value != null)
				{
					listEntity.add(new BasicNameValuePair(key, value.toString()));
				}
				else
				{
					QLLog.i(tag, getLogName() + "value=null");
				}
			}
		}
		//每一个POST请求都需要有PortalID参数
		if(!has_PortalId)
		{
			// Appended after all the caller's entries, so it becomes the last form field.
			listEntity.add(new BasicNameValuePair("portalId", "56"));
		}
		
		// 以表单编码的形式提交参数，编码失败时返回null
		UrlEncodedFormEntity entity = null;
		try {
			// If the charset named by encoder is unsupported, the exception is swallowed and null
			// is returned to the caller instead of a body.
			entity = new UrlEncodedFormEntity(listEntity,encoder);
		} catch (UnsupportedEncodingException e) {
		}
		
		return entity;
	}
	
	@Override
	public void onCallBack(QLHttpReply reply, QLHttpResult listener) 
	{
		super.onCallBack(reply, listener);
	}
}
