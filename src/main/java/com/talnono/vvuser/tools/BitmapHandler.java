/*
 * Makes new bitmaps from a source: a centred circle, a rounded-corner copy, or the picture over
 * white. The first two share clip, which fills a rounded rectangle with the source as a centred
 * shader, so pixels outside the shape stay transparent.
 */
package com.talnono.vvuser.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapHandler {

	/** The largest centred circle of src. */
	public static Bitmap createCircleBitmap(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		// A radius of half the side turns the square's rounded rectangle into a circle: a 200×100
		// source gives a 100×100 output with radius 50.
		return clip(src, size, size, size / 2f);
	}

	/** src with rounded corners, a tenth of its shorter side. */
	public static Bitmap createRoundBitmap(Bitmap src) {
		return clip(src, src.getWidth(), src.getHeight(), Math.min(src.getWidth(), src.getHeight()) / 10f);
	}

	/** src drawn over white, so that a transparent picture shows on any background. */
	public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(src, 0, 0, null);
		return out;
	}

	private static Bitmap clip(Bitmap src, int width, int height, float radius) {
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// Shifting by half the size difference centres src: for 200×100 into 100×100 the shift is
		// (-50, 0), so source columns 50 to 149 show.
		m.setTranslate((width - src.getWidth()) / 2f, (height - src.getHeight()) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return out;
	}
}
