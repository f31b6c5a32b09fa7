/*
 * Static helpers for an Android context: short toasts, typed SharedPreferences reads and writes,
 * dp to px conversion, and QR code bitmaps built with ZXing. Every preference call opens the named
 * file through prefs, and each write commits before returning.
 */
package com.peltetec.mezone.b.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Toasts, SharedPreferences reads and writes, unit conversion and QR codes.
 */
public final class ContentUtils {

	/** Side of the QR code bitmap in px. */
	private static final int QR_SIZE = 400;

	private ContentUtils() {
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app; the same name always maps to the same
	 * file.
	 */
	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void putSharePre(Context context, String file, String key, boolean value) {
		// commit writes to disk on the calling thread before returning; its boolean result is not
		// read.
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void putSharePre(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static void putSharePre(Context context, String file, String key, long value) {
		prefs(context, file).edit().putLong(key, value).commit();
	}

	public static void putSharePre(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	/** The stored string, or null when there is none. */
	public static String getSharePreStr(Context context, String file, String key) {
		return prefs(context, file).getString(key, null);
	}

	/**
	 * defValue comes back when the key is missing; a value stored under the key with another type
	 * makes getString throw ClassCastException.
	 */
	public static String getSharePreStr(Context context, String file, String key, String defValue) {
		return prefs(context, file).getString(key, defValue);
	}

	/** The stored boolean, or false when there is none. */
	public static boolean getSharePreBoolean(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	/** The stored int, or 0 when there is none. */
	public static int getSharePreInt(Context context, String file, String key) {
		return prefs(context, file).getInt(key, 0);
	}

	/** dp in px. */
	public static int getLengthPx(int dp, Context context) {
		// Multiplies before dividing, so integer math truncates only once: 10 dp at densityDpi 480
		// gives 4800 / 160 = 30, and at 213 gives 2130 / 160 = 13.
		return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	/** A black-on-white QR code of content, or null when it cannot be encoded. */
	public static Bitmap createQrCodeBitmap(String content) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of 1 module keeps a thin white quiet zone around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			// The matrix is QR_SIZE on each side, and the charset hint encodes non-ASCII content
			// as UTF-8 bytes.
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) sits at y * width + x, the order createBitmap
				// expects.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
