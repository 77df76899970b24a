package com.jalnefen.pms.core.pojo;

/**
 * 频道板块 实体类
 */
public class BoardInfo {
	private String boardName;
	private int boardType; // 1 栏目, 2 栏目列表, 3 链接或游戏
	private String logoPath;
	private String json; // JSON text kept as a string, e.g. {"id":N,"parent":true} or {"url":"..."}
	public String getBoardName() {
		return boardName;
	}
	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}
	public int getBoardType() {
		return boardType;
	}
	public void setBoardType(int boardType) {
		this.boardType = boardType;
	}
	public String getLogoPath() {
		return logoPath;
	}
	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
	/**
	 * Raw JSON text whose keys depend on boardType. Parse it according to the type, not with one
	 * fixed shape.
	 */
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
}
