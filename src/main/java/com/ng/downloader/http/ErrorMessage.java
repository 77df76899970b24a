package com.ng.downloader.http;

/**
 * Text for the error codes HttpConnection reports (shown as a download's connMessage).
 */
public class ErrorMessage {

	public static String getErrorMessage(int code) {
		// Codes outside 100 to 104 get the generic text, so the result is never null.
		switch (code) {
		case 100:
			return "网络不可用";
		case 101:
			return "下载地址错误";
		case 102:
			return "连接失败";
		case 103:
			return "服务器响应错误";
		case 104:
			return "下载中断";
		default:
			return "未知错误";
		}
	}
}
