/*
 * One animation frame: a bitmap and its delay, linked through nextFrame into a singly linked list
 * of frames.
 */
package com.raltenex.library.gifview;

import android.graphics.Bitmap;

public class GifFrame {
	/**图片帧*/
	public Bitmap image;
	/**帧延时*/
	public int delay;
	/**链表指向下一图片帧*/
	public GifFrame nextFrame = null;
	/** 构造方法 */
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}
}
