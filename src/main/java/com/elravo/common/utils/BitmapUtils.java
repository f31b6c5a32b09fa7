package com.elravo.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

	/**
	 * Writes the bitmap as a PNG (lossless, keeps transparency) to path, creating missing parent
	 * folders.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = new FileOutputStream(file);
		try {
			// PNG ignores the quality argument. A false return means the image was not encoded, so
			// it becomes an IOException instead of passing silently.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
				throw new IOException("cannot encode bitmap to " + path);
			}
		} finally {
			os.close();
		}
	}
}
