/*
 * Mutable record of one forum entry: its id, msg text and img string, a double addtime, the
 * author's userid, avatar and nickname, and two int counters, c_pinglun and c_love. Every field
 * has a plain getter and setter with no checks. Strings start empty and numbers at 0, so an unset
 * record reads as blank rather than null.
 */
package com.raltenex.znyule.obj;

public class Obj_luntan {
	private int id = 0;
	private String msg = "";
	private String img = "";
	private double addtime = 0;
	private int userid = 0;
	private String avatar = "";
	private String nickname = "";
	/**
	 * Both counters hold whatever is set; nothing here keeps them in step with any list of
	 * comments or likes.
	 */
	private int c_pinglun = 0;
	private int c_love = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public double getAddtime() {
		return addtime;
	}

	public void setAddtime(double addtime) {
		this.addtime = addtime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getC_pinglun() {
		return c_pinglun;
	}

	public void setC_pinglun(int c_pinglun) {
		this.c_pinglun = c_pinglun;
	}

	public int getC_love() {
		return c_love;
	}

	public void setC_love(int c_love) {
		this.c_love = c_love;
	}
}
