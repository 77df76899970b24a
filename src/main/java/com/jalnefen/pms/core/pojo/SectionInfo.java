package com.jalnefen.pms.core.pojo;

/**
 * 栏目 实体类
 */
public class SectionInfo {
	private int id;
	private String sectionName;
	private String sectionLogo;
	/**
	 * Only the value 1 has a meaning noted here; any other number counts as not a parent section.
	 */
	private int sectionType; // 1 parent section
	private int showMode;
	private int sortMode; // 0 hides the sort menu
	private int rankingMode; // 1 newest, 2 hottest, 3 best
	/**
	 * Kept as unparsed JSON text, so a malformed value only shows up where it is read.
	 */
	private String secondQuery; // JSON text: tapfilter, regionfilter, timefilter, copyfilter, keywordfilter, contentfilter
	/**
	 * These three hold text, so "-1" has to be compared as a string with equals, not as a number.
	 */
	private String tags; // "-1" means none
	private String area; // "-1" means none
	private String year; // "-1" means none

	/**
	 * 栏目收费标识: Free shows the free badge on every item, Default shows it only on items whose
	 * own feeFlag is 0, Charge shows it on none.
	 */
	public enum FeeFlag {
		/**
		 * Free puts the badge on every item and Charge on none. Only Default looks at each item's
		 * own feeFlag.
		 */
		Free, Charge, Default
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public String getSectionLogo() {
		return sectionLogo;
	}
	public void setSectionLogo(String sectionLogo) {
		this.sectionLogo = sectionLogo;
	}
	public int getSectionType() {
		return sectionType;
	}
	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}
	public int getShowMode() {
		return showMode;
	}
	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}
	public int getSortMode() {
		return sortMode;
	}
	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}
	public int getRankingMode() {
		return rankingMode;
	}
	public void setRankingMode(int rankingMode) {
		this.rankingMode = rankingMode;
	}
	public String getSecondQuery() {
		return secondQuery;
	}
	public void setSecondQuery(String secondQuery) {
		this.secondQuery = secondQuery;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
}
