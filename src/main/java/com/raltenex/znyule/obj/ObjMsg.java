/*
 * Mutable message record of an id, title, content, a free-form type string and a double addtime,
 * each with a plain getter and setter. Fields default to 0 or empty strings, and no setter checks
 * its input.
 */
package com.raltenex.znyule.obj;

public class ObjMsg {
	private int id = 0;
	private String title = "";
	private String content = "";
	private String type = "";
	private double addtime = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getAddtime() {
		return addtime;
	}

	public void setAddtime(double addtime) {
		this.addtime = addtime;
	}
}
