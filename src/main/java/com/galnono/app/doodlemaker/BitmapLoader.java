/*
 * Resizes a picture so it spans the display's width, with its height in proportion.
 */
package com.galnono.app.doodlemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

/**
 * Scales the picture to the display's width, keeping its aspect, as DrawView draws it at x 0.
 */
public class BitmapLoader {

	/**
	 * A null picture throws NullPointerException, which PictureDrawActivity catches.
	 */
	public static Bitmap load(Context context, Bitmap source) {
		int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Float maths keeps the fraction: 400x300 on a 720 px display gives round(300*720/400) =
		// 540. The floor of 1 keeps a very wide picture from getting a zero height, which
		// createScaledBitmap rejects.
		int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
		return Bitmap.createScaledBitmap(source, width, height, true);
	}
}
