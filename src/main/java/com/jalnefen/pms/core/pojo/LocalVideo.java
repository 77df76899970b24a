/*
 * One video file found on the device: its row id, file name, path, size and length, each with a
 * plain getter and setter.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 本地视频 实体类 (from MediaStore, not from the server)
 */
public class LocalVideo {
	private long id; // MediaStore row id
	private String fileName;
	private String filePath;
	private long fileSize;
	/**
	 * An int of milliseconds reaches up to 2,147,483,647, about 596 hours.
	 */
	private int duration; // milliseconds
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
