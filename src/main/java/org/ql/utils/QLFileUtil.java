/*
 * Static helpers for file names, size text, asset reading, string writing, file creation and
 * external storage space. The reading, writing and storage helpers catch their failures and return
 * partial text, false or 0. createFile is the exception and passes IOException to the caller.
 */
package org.ql.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;

/**
 * 文件工具.
 */
public class QLFileUtil {

	/** 扩展名(不含点), 没有时为"". */
	public static String getFileExtension(File file) {
		String name = file == null ? null : file.getName();
		if (name == null)
			return "";
		// Uses the last dot, so "a.tar.gz" gives "gz" and "name." gives "".
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	/** url路径最后一段的扩展名, 忽略?后的参数. */
	public static String getUrlDownExtension(String url) {
		if (url == null)
			return "";
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0)
			path = path.substring(0, q);
		int slash = path.lastIndexOf('/');
		return getFileExtension(new File(slash >= 0 ? path.substring(slash + 1) : path));
	}

	/** 字节数显示为B/KB/MB/GB, 保留两位小数. */
	public static String FormetFileSize(long size) {
		// The decimal separator follows the default locale, because DecimalFormat uses that
		// locale's symbols.
		DecimalFormat df = new DecimalFormat("#0.00");
		// The thresholds are powers of 1024; for example, 1536 gives "1.50KB" and 1023 gives
		// "1023B".
		if (size < 1024)
			return size + "B";
		if (size < 1048576)
			return df.format(size / 1024.0) + "KB";
		if (size < 1073741824)
			return df.format(size / 1048576.0) + "MB";
		return df.format(size / 1073741824.0) + "GB";
	}

	public static String showFileSize(long size) {
		return FormetFileSize(size);
	}

	/**
	 * 读取assets文件内容.
	 * 
	 * @param newLine 为true时每行后保留换行符
	 */
	public static String getFromAssets(Context ctx, String name, boolean newLine) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(ctx.getAssets().open(name), "UTF-8"));
			String line;
			// readLine strips line terminators, so with newLine false all lines are joined with no
			// breaks.
			while ((line = br.readLine()) != null) {
				sb.append(line);
				if (newLine)
					sb.append('\n');
			}
		} catch (IOException e) {
			// On a read failure the text read so far is returned, which may be empty.
			e.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
				}
		}
		return sb.toString();
	}

	/** 以UTF-8写入(覆盖)文件, 必要时创建目录. */
	public static boolean writeStringToFile(String path, String content) {
		Writer w = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			// Null content still creates or truncates the file and leaves it empty.
			w.write(content == null ? "" : content);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (w != null)
				try {
					w.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * 创建文件及其目录.
	 * 
	 * @param replace 为true时先删除已存在的文件
	 */
	public static boolean createFile(File file, boolean replace) throws IOException {
		if (file.exists()) {
			// When replace is false, an existing file is left untouched and counted as success.
			if (!replace)
				return true;
			file.delete();
		}
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// Returns false if the file exists at this point, for example when the delete above did
		// not succeed.
		return file.createNewFile();
	}

	public static long getTotalExternalMemorySize() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Total size in bytes is block count times block size; any exception, such as
			// unavailable storage, yields 0.
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getAvailableExternalMemorySize() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Counts only the blocks available to the app, multiplied by the block size.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}
}
