/*
 * Holds one image as two URL strings and an optional decoded Bitmap. Both strings start empty and
 * the bitmap starts null, so callers check before use.
 */
package com.raltenex.library.obj;

import android.graphics.Bitmap;

public class ObjImg {
	private String neturl = "";
	private String serviceurl = "";
	private Bitmap imgbt = null;

	public String getNeturl() {
		return neturl;
	}

	public void setNeturl(String neturl) {
		this.neturl = neturl;
	}

	public Bitmap getImgbt() {
		return imgbt;
	}

	public void setImgbt(Bitmap imgbt) {
		this.imgbt = imgbt;
	}

	public String getServiceurl() {
		return serviceurl;
	}

	public void setServiceurl(String serviceurl) {
		this.serviceurl = serviceurl;
	}
}
