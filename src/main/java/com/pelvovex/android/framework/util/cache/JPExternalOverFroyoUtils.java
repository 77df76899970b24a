package com.pelvovex.android.framework.util.cache;

import android.os.Environment;

/**
 * 外部存储工具。
 */
public class JPExternalOverFroyoUtils {
	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
