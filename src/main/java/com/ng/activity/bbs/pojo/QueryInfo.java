package com.ng.activity.bbs.pojo;

/**
 * 二次过滤条件的一项
 */
public class QueryInfo {
	private String name;
	private String value; // "-1" means all
	private String filterName; // row key set by the popup: tags, area, year, copy, keyword
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getFilterName() {
		return filterName;
	}
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
}
