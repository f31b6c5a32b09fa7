// Stand-in for the AndBase library's AbImageUtil: turns a Drawable into a Bitmap (the page
// indicator images of AbSlidingPlayView).
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AbImageUtil {

	private AbImageUtil() {
	}

	/**
	 * A BitmapDrawable's own bitmap; any other drawable is drawn into a new bitmap of its
	 * intrinsic size (1x1 when it has none). null gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		android.graphics.Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}
}
