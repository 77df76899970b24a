/*
 * Plain bean for one video's detail as the player screen reads it. It holds descriptive text, vote
 * and play counters, a grade, the list of media files and the list of pictures. It has no logic:
 * the player builds its clarity choices from the media list and takes its poster from the first
 * picture.
 */
package com.jalnefen.pms.core.pojo;

import java.util.List;

/**
 * 视频 实体类
 */
public class VideoInfo {
	private int id;
	private String name;
	private String description;
	private String copyRight;
	private String showTime;
	private int upCount;
	private int downCount;
	private int playCount;
	private String tags;
	private String year;
	private String director;
	private String area;
	private String actor;
	/**
	 * For example, a grade of 85 stands for 8.5.
	 */
	private int grade; // score in tenths
	/**
	 * Each entry is one encoding of the same video. The player turns the entries into clarity
	 * choices in list order and treats a null list as having no media.
	 */
	private List<VideoMedia> videoMedias;
	/**
	 * A list despite the singular name. The player checks it for null and empty, then uses only
	 * element 0 as the poster.
	 */
	private List<VideoPicture> videoPicture;
	private boolean download; // UI only
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCopyRight() {
		return copyRight;
	}
	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}
	public String getShowTime() {
		return showTime;
	}
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	public int getUpCount() {
		return upCount;
	}
	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}
	public int getDownCount() {
		return downCount;
	}
	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getDirector() {
		return director;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getActor() {
		return actor;
	}
	public void setActor(String actor) {
		this.actor = actor;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	/**
	 * Returns the stored list itself, so a caller that changes it changes this video's media.
	 */
	public List<VideoMedia> getVideoMedias() {
		return videoMedias;
	}
	public void setVideoMedias(List<VideoMedia> videoMedias) {
		this.videoMedias = videoMedias;
	}
	public List<VideoPicture> getVideoPicture() {
		return videoPicture;
	}
	public void setVideoPicture(List<VideoPicture> videoPicture) {
		this.videoPicture = videoPicture;
	}
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
}
