/*
 * Holds one entry's name, an int type, an icon string and a targetinfo string, all with getters
 * and setters and no checks. The id has only a setter, so it can be stored but not read back here.
 */
package com.raltenex.znyule.obj;

public class Obj_box {
	private int id = 0;
	private String appname = "";
	private int type = 0;
	private String appicon = "";
	private String targetinfo = "";


	public void setId(int id) {
		this.id = id;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAppicon() {
		return appicon;
	}

	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}

	public String getTargetinfo() {
		return targetinfo;
	}

	public void setTargetinfo(String targetinfo) {
		this.targetinfo = targetinfo;
	}
}
