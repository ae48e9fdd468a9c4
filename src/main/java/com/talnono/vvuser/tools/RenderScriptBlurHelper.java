package com.talnono.vvuser.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs the screenshots behind the full-screen dialogs. The blur is done in Java (a box blur run
 * across and then down), as RenderScript is deprecated from Android 12 on; the name stays for its
 * callers.
 */
public class RenderScriptBlurHelper {

	/**
	 * Blurs sentBitmap with the given radius in pixels. With canReuseInBitmap the result is written
	 * back into sentBitmap (when it is mutable) and returned; otherwise a blurred copy is returned.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap, Context context) {
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (radius < 1 || w == 0 || h == 0) {
			return bitmap;
		}
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			blurLine(pixels, tmp, y * w, 1, w, radius);
		}
		for (int x = 0; x < w; x++) {
			blurLine(tmp, pixels, x, w, h, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each of len pixels (start, start+step, ...) of src with its radius neighbours on either side into dst; the edge pixels repeat. */
	private static void blurLine(int[] src, int[] dst, int start, int step, int len, int radius) {
		int a = 0, r = 0, g = 0, b = 0, n = 2 * radius + 1;
		for (int k = -radius; k <= radius; k++) {
			int p = src[start + Math.min(Math.max(k, 0), len - 1) * step];
			a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
		}
		for (int i = 0; i < len; i++) {
			dst[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			int out = src[start + Math.max(i - radius, 0) * step];
			int in = src[start + Math.min(i + radius + 1, len - 1) * step];
			a += (in >>> 24) - (out >>> 24);
			r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			b += (in & 0xff) - (out & 0xff);
		}
	}
}
