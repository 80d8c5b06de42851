/*
 * Mutable holder of an int id, two int values showtime and showload, a url string and raw image
 * bytes, each read and written through an accessor with no checks.
 */
package com.raltenex.znyule.obj;

public class Loading {
	private int id = 0;
	private int showtime = 0;
	private int showload = 0;
	private String url = "";
	/**
	 * Null until set; setImg keeps the caller's array and getImg hands back that same array.
	 */
	private byte[] img = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShowtime() {
		return showtime;
	}

	public void setShowtime(int showtime) {
		this.showtime = showtime;
	}

	public int getShowload() {
		return showload;
	}

	public void setShowload(int showload) {
		this.showload = showload;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getImg() {
		return img;
	}

	public void setImg(byte[] img) {
		this.img = img;
	}
}
