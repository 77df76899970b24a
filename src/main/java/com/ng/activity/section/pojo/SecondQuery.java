/*
 * A plain holder for four independent lists of QueryInfo entries, read and replaced only through
 * getters and setters, with no copying or checks.
 */
package com.ng.activity.section.pojo;

import java.util.List;

/**
 * All four lists start null, so any getter returns null until its matching setter has been called;
 * callers must handle that case.
 */
public class SecondQuery {
	private List<QueryInfo> tapfilter;//一级页面筛选条件(图片视频)
	private List<QueryInfo> regionfilter;//一级页面筛选条件(区域)
	private List<QueryInfo> timefilter;//一级页面筛选条件(时间)
	private List<QueryInfo> copyfilter;//排序(一级页面,二级页面)
	public List<QueryInfo> getTapfilter() {
		return tapfilter;
	}
	public void setTapfilter(List<QueryInfo> tapfilter) {
		this.tapfilter = tapfilter;
	}
	public List<QueryInfo> getRegionfilter() {
		return regionfilter;
	}
	public void setRegionfilter(List<QueryInfo> regionfilter) {
		this.regionfilter = regionfilter;
	}
	public List<QueryInfo> getTimefilter() {
		return timefilter;
	}
	public void setTimefilter(List<QueryInfo> timefilter) {
		this.timefilter = timefilter;
	}
	public List<QueryInfo> getCopyfilter() {
		return copyfilter;
	}
	public void setCopyfilter(List<QueryInfo> copyfilter) {
		this.copyfilter = copyfilter;
	}
}
