/*
 * Client side of the game download store: it reads and writes rows of the download provider
 * through a ContentResolver, and each row is tied to a game id. enqueue turns a Request into a new
 * PENDING row, and that insert makes the provider start DownloadService. pauseDownload,
 * resumeDownload and markRowDeleted only rewrite the status or deleted columns; the service reacts
 * to those changes through its content observer. Query builds a selection that skips rows flagged
 * deleted. The column names here must match the table DownloadProvider creates.
 */
package com.pelvovex.android.embedded.gamecenter.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏下载管理：通过下载 ContentProvider（content://&lt;AUTHORITY&gt;.downloads/apk_downloads）
 * 登记、查询、暂停、继续和删除下载，每条下载以游戏 id 标识；实际下载由 DownloadService 完成。
 */
public class DownloadManager {

	/**
	 * A row's life: it is inserted PENDING, the service moves it to RUNNING, then to SUCCESSFUL or
	 * FAILED. Pause moves PENDING or RUNNING to PAUSED, and resume moves PAUSED back to PENDING.
	 * The code compares these values by equality only.
	 */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_GAME_ID = "game_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_LOCAL_URI = "local_uri";
	/** 保存目录 */
	public static final String COLUMN_DESTINATION = "destination";
	/** 下载文件路径 */
	public static final String COLUMN_DATA = "_data";
	/** 已标记删除 */
	public static final String COLUMN_DELETED = "deleted";

	/**
	 * DownloadService broadcasts this action, with the row id under EXTRA_DOWNLOAD_ID, addressed
	 * to this app's own package.
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
	public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

	private final ContentResolver mResolver;
	private final String mPackageName;
	private boolean mAccessAllDownloads;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	public static Uri getContentUri() {
		return Uri.parse("content://" + GameCenterSdk.getInstance().getAUTHORITY() + ".downloads/apk_downloads");
	}

	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mAccessAllDownloads = accessAllDownloads;
	}

	/**
	 * The provider answers with the table address plus the new row id, so the last path segment
	 * parsed as a long is that id. If the insert fails, the provider returns null and this line
	 * throws NullPointerException.
	 */
	public long enqueue(Request request) {
		ContentValues values = request.toContentValues();
		Uri downloadUri = mResolver.insert(getContentUri(), values);
		return Long.parseLong(downloadUri.getLastPathSegment());
	}

	public Cursor query(Query query) {
		return query.runQuery(mResolver);
	}

	/**
	 * 暂停等待中或下载中的游戏下载。
	 */
	public void pauseDownload(String... gameIds) {
		// The early return is needed because placeholders(0) would still produce one "?", leaving
		// IN (?) with no argument bound to it.
		if (gameIds.length == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PAUSED);
		// Argument layout follows the selection text. For example, game ids {"a","b"} give
		// ["1","2","a","b"] for "deleted=0 AND status IN (?,?) AND game_id IN (?,?)".
		String[] args = new String[gameIds.length + 2];
		args[0] = String.valueOf(STATUS_PENDING);
		args[1] = String.valueOf(STATUS_RUNNING);
		System.arraycopy(gameIds, 0, args, 2, gameIds.length);
		// Only PENDING or RUNNING rows change; paused, finished, failed and deleted rows keep
		// their status. A thread that is already downloading sees the change through its isRunning
		// check and stops after the current buffer.
		mResolver.update(getContentUri(), values, COLUMN_DELETED + "=0 AND " + COLUMN_STATUS + " IN (?,?) AND "
				+ COLUMN_GAME_ID + " IN (" + placeholders(gameIds.length) + ")", args);
	}

	/**
	 * 继续已暂停的游戏下载（重新排队，从已下载处接着下载）。
	 */
	public void resumeDownload(String gameId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PENDING);
		// Only a PAUSED row matches, so failed or finished rows are not restarted here. Setting
		// PENDING makes the provider start DownloadService, which continues from the partial
		// file's length with an HTTP Range request.
		mResolver.update(getContentUri(), values, COLUMN_DELETED + "=0 AND " + COLUMN_STATUS + "=? AND " + COLUMN_GAME_ID + "=?",
				new String[] { String.valueOf(STATUS_PAUSED), gameId });
	}

	/**
	 * 标记删除该游戏的下载；下载服务停止下载并删除文件和记录。
	 */
	public int markRowDeleted(String gameId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DELETED, 1);
		// This matches every row of the game, whatever its status, and returns the number of rows
		// flagged. Setting deleted to 1 makes the provider start DownloadService, which deletes
		// the file and the row. If a thread is still downloading that row, this happens once the
		// thread ends.
		return mResolver.update(getContentUri(), values, COLUMN_GAME_ID + "=?", new String[] { gameId });
	}

	/**
	 * This is the same call as markRowDeleted, with the same row count returned.
	 */
	public int remove(String gameId) {
		return markRowDeleted(gameId);
	}

	/**
	 * For example, n=3 gives "?,?,?", while n of 1 or less gives "?".
	 */
	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < n; i++) {
			sb.append(",?");
		}
		return sb.toString();
	}

	/**
	 * 下载查询条件；只返回未删除的下载。
	 */
	public static class Query {
		/**
		 * -1 means no id filter. Row ids come from SQLite AUTOINCREMENT and start at 1, so -1
		 * never names a real row.
		 */
		private long filterId = -1;
		private String filterGameId;
		private boolean onlyVisible;

		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			onlyVisible = value;
			return this;
		}

		public Query setFilterById(long id) {
			filterId = id;
			return this;
		}

		public Query setFilterByGameId(String gameId) {
			filterGameId = gameId;
			return this;
		}

		/**
		 * The selection grows per filter. For example, id 5 and game "g" give "deleted=0 AND _id=?
		 * AND game_id=?" with ["5","g"]. A null projection returns all columns, and rows come
		 * oldest id first.
		 */
		Cursor runQuery(ContentResolver resolver) {
			StringBuilder selection = new StringBuilder(COLUMN_DELETED + "=0");
			List<String> args = new ArrayList<String>();
			if (filterId != -1) {
				selection.append(" AND " + COLUMN_ID + "=?");
				args.add(String.valueOf(filterId));
			}
			if (filterGameId != null) {
				selection.append(" AND " + COLUMN_GAME_ID + "=?");
				args.add(filterGameId);
			}
			return resolver.query(getContentUri(), null, selection.toString(), args.toArray(new String[args.size()]),
					COLUMN_ID + " ASC");
		}
	}

	/**
	 * 下载请求：下载地址、保存目录、游戏 id、标题和描述。
	 */
	public static class Request {
		private final Uri uri;
		private String destination;
		private String gameId;
		private CharSequence title;
		private CharSequence description;

		/**
		 * A null uri throws NullPointerException. A scheme other than exactly "http" or "https",
		 * such as "file" or "ftp", throws IllegalArgumentException. The comparison is
		 * case-sensitive.
		 */
		public Request(Uri uri) {
			if (uri == null) {
				throw new NullPointerException();
			}
			String scheme = uri.getScheme();
			if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
				throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
			}
			this.uri = uri;
		}

		/**
		 * 保存到应用外部文件目录下的 dirType 目录；subPath 为空时文件名取自服务器。
		 */
		public Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
			// getExternalFilesDir returns null when external storage is not available, which is
			// reported here as IllegalStateException.
			File dir = context.getExternalFilesDir(dirType);
			if (dir == null) {
				throw new IllegalStateException("Failed to get external storage files directory");
			}
			dir.mkdirs();
			// DownloadService later joins a file name onto this value with new File(destination,
			// name), so it is used as a directory. An empty subPath leaves the app's directory
			// itself.
			destination = (subPath == null || subPath.length() == 0) ? dir.getAbsolutePath() : new File(dir, subPath).getAbsolutePath();
			return this;
		}

		public Request setGameId(String gameId) {
			this.gameId = gameId;
			return this;
		}

		public Request setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Request setDescription(CharSequence description) {
			this.description = description;
			return this;
		}

		/**
		 * A null title or description is stored as "". gameId and destination are stored as given,
		 * even when null. The file path column is left empty, so the service chooses the file name
		 * when the download starts.
		 */
		ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put(COLUMN_URI, uri.toString());
			values.put(COLUMN_GAME_ID, gameId);
			values.put(COLUMN_DESTINATION, destination);
			values.put(COLUMN_TITLE, title == null ? "" : title.toString());
			values.put(COLUMN_DESCRIPTION, description == null ? "" : description.toString());
			values.put(COLUMN_STATUS, STATUS_PENDING);
			return values;
		}
	}
}
