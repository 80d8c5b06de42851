package com.raltenex.library.internal;

/**
 * Told the label of the button pressed in a Utils.showalert dialog.
 */
public interface OnAlertClickListener {
	public void OnClick(String clickbtnlabel);
}
