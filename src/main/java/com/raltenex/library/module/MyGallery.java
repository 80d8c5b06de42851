/*
 * A Gallery for inflating from layout XML; its one constructor passes the context and attributes
 * straight to Gallery and adds nothing.
 */
package com.raltenex.library.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery of the banner carousel.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
