/*
 * One related-content item: id, name, grade, horizontal picture and fee flag.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 相关内容 实体类
 */
public class CommonContent {
	private int id;
	private String name;
	/**
	 * For example, a stored 85 stands for a score of 8.5.
	 */
	private int grade; // score in tenths
	private String horizontalPic;
	private int feeFlag;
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
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public String getHorizontalPic() {
		return horizontalPic;
	}
	public void setHorizontalPic(String horizontalPic) {
		this.horizontalPic = horizontalPic;
	}
	/**
	 * feeFlag has a getter but no setter, so only code that writes the field directly, such as
	 * reflection-based JSON decoding, can change it from 0.
	 */
	public int getFeeFlag() {
		return feeFlag;
	}
}
