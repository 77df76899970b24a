/*
 * Static helpers: a hash built from the SDK settings, a progress percentage, and display text for
 * byte sizes and download counts.
 */
package com.pelvovex.android.embedded.gamecenter.util;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdkSettings;

import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 工具：接口签名、下载进度、文件大小与下载次数的显示。
 */
public class Utils {

	/**
	 * 接口签名：appId + channelId + appKey 的 MD5（小写十六进制）。
	 */
	public static String md5() {
		GameCenterSdkSettings s = GameCenterSdk.getInstance().getSettings();
		// The three settings are joined with no separator, and a null setting becomes the text
		// "null".
		String text = s.getAppId() + s.getChannelId() + s.getAppKey();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(text.getBytes("UTF-8"))) {
				// %02x formats a negative byte as its unsigned value, so -1 gives "ff" and every
				// byte yields exactly two characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as a missing MD5 or UTF-8 support, yields an empty string.
			return "";
		}
	}

	/**
	 * 下载进度百分比（0–100），总大小未知时为 0。
	 */
	public static int getProgressValue(long totalBytes, long currentBytes) {
		if (totalBytes <= 0) {
			return 0;
		}
		// Multiplying before dividing, in long, keeps the precision. For example, a total of
		// 1000000 with 250000 done gives 25.
		return (int) (currentBytes * 100 / totalBytes);
	}

	/**
	 * 字节数显示为 KB 或 MB，如 "512.00KB"、"1.50MB"。
	 */
	public static String bytes2kb(long bytes) {
		DecimalFormat format = new DecimalFormat("0.00");
		float kb = bytes / 1024f;
		// The switch to MB happens at 1024 KB. For example, 1536 bytes gives "1.50KB" and 1572864
		// bytes gives "1.50MB".
		if (kb >= 1024) {
			return format.format(kb / 1024f) + "MB";
		}
		return format.format(kb) + "KB";
	}

	/**
	 * 下载次数显示，一万以上以“万”计，如 "3500次下载"、"1.2万次下载"。
	 */
	public static String formatDownloadTimes(long times) {
		if (times >= 10000) {
			// Counts are divided by ten thousand and shown with at most one decimal. For example,
			// 12345 gives "1.2万次下载", 15000 gives "1.5万次下载" and 9999 gives "9999次下载".
			return new DecimalFormat("0.#").format(times / 10000f) + "万次下载";
		}
		return times + "次下载";
	}
}
