/*
 * Static string helpers for time formatting, phone and email format checks, a blank test, and
 * appending a URL parameter.
 */
package org.ql.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具.
 */
public class QLStringUtils {

	/**
	 * A leading 1, a second digit from 3 to 9, then nine more digits: eleven digits in all.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 毫秒转为"mm:ss", 满一小时为"h:mm:ss". */
	public static String generateTime(long ms) {
		long total = Math.max(0, ms / 1000);
		// Example: 3725000 ms gives total 3725, h=1, m=2, s=5, printed as "1:02:05"; 65000 ms
		// prints "01:05". Negative input clamps to "00:00".
		long s = total % 60, m = (total / 60) % 60, h = total / 3600;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** 11位手机号码. */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** null, 空串或只有空白. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 在url后追加key=value, 按已有的?选择分隔符. */
	public static String addParamToUrl(String url, String key, Object value) {
		if (url == null)
			return null;
		String v = value == null ? "" : value.toString();
		try {
			v = java.net.URLEncoder.encode(v, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
		// "a?x=1" becomes "a?x=1&k=v", "a?" becomes "a?k=v", and "a" becomes "a?k=v". Only the
		// value is URL-encoded; the key is appended as given.
		return url + (url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + key + "=" + v;
	}
}
