package org.android.util.json;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;

/**
 * 与QLJsonUtil相同的json-simple辅助方法.
 */
public class JJsonUtil {

	public static JSONObject doJSONObject(String json) {
		return QLJsonUtil.doJSONObject(json);
	}

	public static String doString(Object o) {
		return QLJsonUtil.doString(o);
	}

	public static int doInt(Object o) {
		return QLJsonUtil.doInt(o);
	}

	public static boolean doBoolean(Object o) {
		return QLJsonUtil.doBoolean(o);
	}
}
