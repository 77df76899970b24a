/*
 * Converts json-simple values to Java types and falls back to null, a given default, 0 or false
 * instead of throwing.
 */
package org.ql.utils;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * json-simple辅助方法, 输入为null或格式错误时返回默认值, 不抛异常.
 */
public class QLJsonUtil {

	/** 解析JSON对象文本; 不是对象或无法解析时返回null. */
	public static JSONObject doJSONObject(String json) {
		if (json == null || json.trim().length() == 0)
			return null;
		try {
			Object o = JSONValue.parseWithException(json);
			// Valid JSON that is not an object, such as an array or a number, also gives null.
			return o instanceof JSONObject ? (JSONObject) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static String doString(Object o) {
		return doString(o, null);
	}

	public static String doString(Object o, String def) {
		return o == null ? def : o.toString();
	}

	public static int doInt(Object o) {
		return doInt(o, 0);
	}

	public static int doInt(Object o, int def) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o == null)
			return def;
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			try {
				// Text such as "3.7" fails integer parsing and is read here as 3; "abc" falls
				// through to def.
				return (int) Double.parseDouble(o.toString().trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** Boolean值, 或文本"true"/"1"为true, 其余为false. */
	public static boolean doBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o == null)
			return false;
		String s = o.toString().trim();
		// "TRUE" counts as true, while "yes" and "2" are false.
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}
}
