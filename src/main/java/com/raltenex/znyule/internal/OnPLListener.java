package com.raltenex.znyule.internal;

/**
 * Callback of the comment popup, told once a comment is posted.
 */
public interface OnPLListener {

	/**
	 * Receives the item's new comment count from the server.
	 */
	public void OnComple(int n_pinglun);
}
