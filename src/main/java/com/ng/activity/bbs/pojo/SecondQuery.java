/*
 * Holds the five optional secondary-filter lists that FilterPopupWindow parses from JSON with
 * Gson, which fills the fields by matching their names to JSON keys. A list left null means that
 * group is absent, and the popup builds no row for it.
 */
package com.ng.activity.bbs.pojo;

import java.util.List;

/**
 * 二次过滤条件
 */
public class SecondQuery {
	/**
	 * The getters return these lists themselves, so addLines can insert its "all" entry into them.
	 */
	private List<QueryInfo> tapfilter;
	
	private List<QueryInfo> regionfilter;
	
	private List<QueryInfo> timefilter;
	
	private List<QueryInfo> copyfilter;
	
	private List<QueryInfo> keywordfilter;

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

	public List<QueryInfo> getKeywordfilter() {
		return keywordfilter;
	}

	public void setKeywordfilter(List<QueryInfo> keywordfilter) {
		this.keywordfilter = keywordfilter;
	}
}
