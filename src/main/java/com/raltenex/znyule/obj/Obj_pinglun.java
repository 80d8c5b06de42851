/*
 * Holds one comment: its id and the writer's userid, the username and avatar shown with it, the
 * msg text and a double addtime. The id and userid have setters only; the other fields have both
 * accessors and default to empty strings or 0.
 */
package com.raltenex.znyule.obj;

public class Obj_pinglun {
	private int id = 0;
	private int userid = 0;
	private String username = "";
	private String avatar = "";
	private String msg = "";
	private double addtime = 0;


	public void setId(int id) {
		this.id = id;
	}


	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public double getAddtime() {
		return addtime;
	}

	public void setAddtime(double addtime) {
		this.addtime = addtime;
	}
}
