/*
 * Holds a user's id, login name, nickname, avatar and sex code. The values are set and read
 * through plain accessors that do no checking or conversion, so callers must keep them consistent.
 */
package smc.ng.weibo.android.pojo;

/**
 * 微博用户信息
 */
public class UserInfo {
	private String uid;
	private String name;
	private String nick;
	private String head; // avatar address
	private int sex; // 0 female, 1 male
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
}
