/*
 * Holds a user's id, nickname, avatar path and the decoded avatar Bitmap, plus an emailphone that
 * can be set but not read here. Defaults are 0, empty strings and a null Bitmap, and setters
 * accept any value.
 */
package com.raltenex.znyule.obj;

import android.graphics.Bitmap;

public class Player {
	private int userid = 0;
	private String nickname = "";
	private String emailphone = "";
	private String avatar = "";
	private Bitmap avatarbit = null;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public void setEmailphone(String emailphone) {
		this.emailphone = emailphone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Bitmap getAvatarbit() {
		return avatarbit;
	}

	public void setAvatarbit(Bitmap avatarbit) {
		this.avatarbit = avatarbit;
	}
}
