/*
 * One user comment as shown in a list: its id, the writer's nickname and head image, the text, a
 * vote type and the time it was made. Each field has a plain getter and setter.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 评论 实体类
 */
public class CommentInfo {
	private int id;
	private String nickname;
	private String headImg;
	private String content;
	private int diggType; // 0 none, 1 up, 2 down
	private Date createTime;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getDiggType() {
		return diggType;
	}
	public void setDiggType(int diggType) {
		this.diggType = diggType;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
