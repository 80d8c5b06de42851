/*
 * Reads the logical screen, then walks the blocks in order: a graphic control extension sets the
 * delay, disposal and transparency for the next picture, and each image descriptor is LZW-decoded
 * onto a full-size canvas that is then copied into a new frame. The canvas carries over from frame
 * to frame, so a picture covering part of the screen keeps what earlier frames left, after the
 * last picture's disposal.
 */
package com.raltenex.library.gifview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Decodes GIF bytes on its own thread into a list of GifFrame, each frame the whole picture with
 * its delay in milliseconds, then reports through GifAction.parseOk: true when there is at least
 * one frame, false when the bytes are no GIF. The frame index reported is -1, all frames done.
 */
public class GifDecoder extends Thread {
	private byte[] data;
	private int pos = 0;
	private GifAction action;
	private GifFrame first = null, last = null;
	private int frameCount = 0;
	private int width, height;
	private int[] globalTable = null;
	private int[] image;
	// the graphic control extension for the next picture
	private int delay = 0, dispose = 0, transIndex = -1;
	// what the last picture leaves behind: its area, its disposal and, for disposal 3, the picture
	// before it
	private int lastDispose = 0, lx, ly, lw, lh;
	private int[] beforeLast = null;

	public GifDecoder(byte[] _data, GifAction _action) {
		data = _data;
		action = _action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = parse();
		} catch (Exception e) {
			ok = false;
		}
		action.parseOk(ok && frameCount > 0, -1);
	}

	public GifFrame getFrame() {
		return first;
	}

	public int getFrameCount() {
		return frameCount;
	}

	private int read() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return read() | (read() << 8);
	}

	private boolean parse() {
		if (data == null || data.length < 13 || !new String(data, 0, 4).equals("GIF8")) {
			return false;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		pos += 2;
		if ((packed & 0x80) != 0) {
			// The low three bits give the table size as 2 to the power of bits plus one, e.g. 7
			// gives 256 colours.
			globalTable = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
		while (pos < data.length) {
			int code = read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				if (read() == 0xF9) {
					pos++;
					packed = read();
					dispose = (packed >> 2) & 7;
					// The delay is stored in hundredths of a second, so times ten gives
					// milliseconds, e.g. 5 becomes 50.
					delay = readShort() * 10;
					int index = read();
					transIndex = (packed & 1) != 0 ? index : -1;
				}
				readBlocks();
			} else {
				// The trailer 0x3B ends a good file; any other byte stops parsing as a failure.
				return code == 0x3B;
			}
		}
		return frameCount > 0;
	}

	private int[] readColorTable(int n) {
		// Always 256 entries, so an index past a smaller table reads 0, a fully transparent pixel.
		int[] table = new int[256];
		for (int i = 0; i < n; i++) {
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	/** the data of the sub-blocks that follow, up to the empty one */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		while ((n = read()) > 0) {
			out.write(data, pos, n);
			pos += n;
		}
		return out.toByteArray();
	}

	private void readImage() {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		boolean interlace = (packed & 0x40) != 0;
		// Disposal 2 of the previous picture clears its rectangle to transparent; disposal 3 puts
		// back the canvas saved before that picture was drawn.
		if (lastDispose == 2) {
			for (int y = ly; y < Math.min(ly + lh, height); y++) {
				for (int x = lx; x < Math.min(lx + lw, width); x++) {
					image[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && beforeLast != null) {
			image = beforeLast;
		}
		// The canvas is copied now, before this picture draws, when this picture asks to be undone
		// afterwards.
		beforeLast = dispose == 3 ? image.clone() : null;
		byte[] pixels = lzw(iw * ih);
		int pass = 0, step = interlace ? 8 : 1, row = 0;
		for (int i = 0; i < ih; i++) {
			// Interlaced rows come in four passes from rows 0, 4, 2, 1 with steps 8, 8, 4, 2; for
			// ih 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
			while (row >= ih && interlace && pass < 3) {
				pass++;
				row = new int[] { 0, 4, 2, 1 }[pass];
				step = pass == 1 ? 8 : 8 >> (pass - 1);
			}
			int y = iy + row;
			for (int x = 0; x < iw && y < height; x++) {
				int index = pixels[i * iw + x] & 0xff;
				if (index != transIndex && ix + x < width) {
					image[y * width + ix + x] = table[index];
				}
			}
			row += step;
		}
		GifFrame frame = new GifFrame(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888), delay > 0 ? delay : 100);
		if (first == null) {
			first = frame;
		} else {
			last.nextFrame = frame;
		}
		last = frame;
		frameCount++;
		lastDispose = dispose;
		lx = ix;
		ly = iy;
		lw = iw;
		lh = ih;
		delay = 0;
		dispose = 0;
		transIndex = -1;
	}

	/** the LZW-compressed colour indices of one picture */
	private byte[] lzw(int npix) {
		int minCodeSize = read();
		byte[] block = readBlocks();
		// For a minimum code size of 8, code 256 clears, 257 ends, new strings start at 258 and
		// codes begin 9 bits wide.
		int clear = 1 << minCodeSize, end = clear + 1, available = clear + 2;
		int codeSize = minCodeSize + 1, codeMask = (1 << codeSize) - 1, old = -1, first = 0;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		// Pixels not reached, when data runs out or an end or out-of-range code comes early, stay
		// at index 0.
		byte[] pixels = new byte[npix];
		int datum = 0, bits = 0, top = 0, pi = 0, bi = 0;
		while (pi < npix) {
			if (top == 0) {
				while (bits < codeSize) {
					if (bi >= block.length) {
						return pixels;
					}
					datum |= (block[bi++] & 0xff) << bits;
					bits += 8;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				if (code == end || code > available) {
					return pixels;
				}
				if (old == -1) {
					stack[top++] = suffix[code];
					old = code;
					first = code;
					continue;
				}
				int in = code;
				// A code not yet in the table can only be the previous string plus its own first
				// byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < 4096) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					// When the next free code needs one more bit, the width grows, e.g. at 512 the
					// mask goes from 511 to 1023; growth stops at 12 bits.
					if ((available & codeMask) == 0 && available < 4096) {
						codeSize++;
						codeMask += available;
					}
				}
				old = in;
			}
			// The stack holds a string last byte first, so popping gives the pixels in order, one
			// per loop.
			pixels[pi++] = stack[--top];
		}
		return pixels;
	}
}
