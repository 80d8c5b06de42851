package com.raltenex.library.gifview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays the GIF bytes given to setGifImage, frame after frame with each frame's delay, over and
 * over. Bytes that are no GIF show nothing.
 */
public class GifView extends ImageView implements GifAction {
	private GifDecoder decoder = null;
	private GifFrame current = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable nextframe = new Runnable() {
		public void run() {
			setImageBitmap(current.image);
			if (decoder.getFrameCount() > 1) {
				handler.postDelayed(this, current.delay);
				current = current.nextFrame != null ? current.nextFrame : decoder.getFrame();
			}
		}
	};

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(byte[] gif) {
		handler.removeCallbacks(nextframe);
		setImageBitmap(null);
		decoder = new GifDecoder(gif, this);
		decoder.start();
	}

	public void parseOk(boolean parseStatus, int frameIndex) {
		if (parseStatus) {
			// parseOk runs on the decoder's own thread; a decoder replaced since then is not played
			final Thread done = Thread.currentThread();
			handler.post(new Runnable() {
				public void run() {
					if (done == decoder) {
						current = decoder.getFrame();
						nextframe.run();
					}
				}
			});
		}
	}
}
