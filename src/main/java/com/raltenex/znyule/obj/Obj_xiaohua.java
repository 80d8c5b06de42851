package com.raltenex.znyule.obj;

import android.graphics.Bitmap;

/**
 * Carries one joke entry: content text, img and url strings, a time string kept apart from the
 * numeric addtime, love and comment counters, and an optional Bitmap. All access goes through
 * plain getters and setters with no checks; strings default to empty, numbers to 0.
 */
public class Obj_xiaohua {
	private int id = 0;
	private String content = "";
	private String img = "";
	private String url = "";
	private String time = "";
	private double addtime = 0;
	private int c_love = 0;
	private int c_pinglun = 0;
	/**
	 * Null until setBit is called, so readers must handle a missing picture; the Bitmap is held
	 * and returned by reference, so setter and readers share one object.
	 */
	private Bitmap bit = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getAddtime() {
		return addtime;
	}

	public void setAddtime(double addtime) {
		this.addtime = addtime;
	}

	public int getC_love() {
		return c_love;
	}

	public void setC_love(int c_love) {
		this.c_love = c_love;
	}

	public int getC_pinglun() {
		return c_pinglun;
	}

	public void setC_pinglun(int c_pinglun) {
		this.c_pinglun = c_pinglun;
	}

	public Bitmap getBit() {
		return bit;
	}

	public void setBit(Bitmap bit) {
		this.bit = bit;
	}
}
