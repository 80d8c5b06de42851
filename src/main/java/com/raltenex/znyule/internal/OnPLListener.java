package com.raltenex.znyule.internal;

/**
 * Callback for progress reports.
 */
public interface OnPLListener {

	/**
	 * Receives a percentage value; nothing here checks its range.
	 */
	public void OnComple(int percentage);
}
