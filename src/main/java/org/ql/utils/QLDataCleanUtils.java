/*
 * Empties directories by deleting their contents depth-first while keeping the directories
 * themselves. The app-data variant targets the cache, files, databases and shared_prefs folders.
 */
package org.ql.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存和应用数据.
 */
public class QLDataCleanUtils {

	/** 删除目录下的全部内容(保留目录本身). */
	public static void cleanCustomCache(String dir) {
		if (dir != null)
			deleteChildren(new File(dir));
	}

	/** 清除应用的缓存, 数据库, SharedPreferences和files目录. */
	public static void cleanApplicationData(Context ctx) {
		deleteChildren(ctx.getCacheDir());
		deleteChildren(ctx.getFilesDir());
		// The databases and shared_prefs folders are found as siblings of the files folder, under
		// the app data folder.
		File data = ctx.getFilesDir().getParentFile();
		if (data != null) {
			deleteChildren(new File(data, "databases"));
			deleteChildren(new File(data, "shared_prefs"));
		}
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Children are deleted first because File.delete fails on a directory that is not
			// empty.
			if (f.isDirectory())
				deleteChildren(f);
			f.delete();
		}
	}
}
