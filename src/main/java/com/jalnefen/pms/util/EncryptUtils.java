/*
 * Hashes text with MD5 and renders the 16-byte digest as hex or Base64, and decodes Base64 text
 * back to a string, always through UTF-8 bytes.
 */
package com.jalnefen.pms.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与Base64工具. 文本一律按UTF-8处理.
 */
public class EncryptUtils {

	/**
	 * Both checked exceptions are rethrown unchecked, because every Java platform must provide MD5
	 * and the UTF-8 charset.
	 */
	private static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5的32位小写十六进制. null返回null. */
	public static String getMD5(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : md5(s))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** MD5摘要的Base64(服务器保存的密码形式). null返回null. */
	public static String getBase64MD5(String s) {
		if (s == null)
			return null;
		return Base64.encodeBytes(md5(s));
	}

	/** Base64文本解码为UTF-8字符串; null或非法输入原样返回. */
	public static String getBase64Decrypt(String s) {
		if (s == null)
			return null;
		try {
			return new String(Base64.decode(s), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
