/*
 * Blurs a bitmap in two one-dimensional passes through a scratch array and writes the result back
 * into the same bitmap, so the bitmap must be mutable.
 */
package com.telmelia;

import android.graphics.Bitmap;

/**
 * A small box blur, done in place on a mutable bitmap: every channel is averaged over the
 * pixels within RADIUS, first along the rows, then along the columns.
 */
final class BitmapBlur {
	static final int RADIUS = 2;

	static Bitmap blur(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] rows = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Rows go into the scratch array first, then columns go back into pixels, so pixels holds
		// the final image.
		pass(pixels, rows, w, h, 1, w);
		pass(rows, pixels, h, w, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void pass(int[] src, int[] dst, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges: n is 3 at index 0, 4 at index 1 and 5
				// further in.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
					int c = src[base + k * step];
					// The unsigned shift keeps alpha in 0..255 even when the top bit is set.
					a += c >>> 24;
					r += (c >> 16) & 255;
					g += (c >> 8) & 255;
					b += c & 255;
				}
				dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
