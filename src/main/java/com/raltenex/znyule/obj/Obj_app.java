/*
 * Holds an entry's name, logo and url strings plus an id, with defaults of 0 and empty strings.
 * The id can only be written here, since it has a setter but no getter.
 */
package com.raltenex.znyule.obj;

public class Obj_app {
	private int id = 0;
	private String appname = "";
	private String applogo = "";
	private String appurl = "";


	public void setId(int id) {
		this.id = id;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getApplogo() {
		return applogo;
	}

	public void setApplogo(String applogo) {
		this.applogo = applogo;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
}
