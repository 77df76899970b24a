/*
 * Holds the column names shared by the upload table's create statement, its writes and its cursor
 * reads, so each name is defined in one place.
 */
package com.ng.upload.core.db;

public final class DBColumns {
	/** 状态 **/
	public static final String STATUS = "status";
	/** 上传的状态 */
	public static final String SEND_TYPE = "send_type";
	/** 上传的进度度 */
	public static final String PROGREES = "progrees";
	/** 上传的总进度度度 */
	public static final String SUM_PROGREES = "sum_progrees";
	/** title **/
	public static final String TITLE = "title";
	/** 上传的目录 **/
	public static final String UPLOAD_DIRECTOY = "upload_directoy";
	/** 上传的本地文件 **/
	public static final String LOCAL_VIDEO_PATH = "local_video_path";

	/** 文件名称 **/
	public static final String UPLOAD_VIDEO_NAME = "upload_video_name";
	/** 缩略图 **/
	public static final String THUMB = "thumb";
	/** 缩略图名称 **/
	public static final String THUMB_NAME = "thumb_name";
	/** 上传返回视频ID **/
	public static final String VIDEO_ID = "video_id";

	/**
	 * Primary key column, assigned by SQLite on insert and used as the match key for update and
	 * delete.
	 */
	public static final String _ID = "_id";
}
