/*
 * Callback that reports a parse outcome as a status flag and a frame index.
 */
package com.raltenex.library.gifview;

public interface GifAction {
	public void parseOk(boolean parseStatus, int frameIndex);
}
