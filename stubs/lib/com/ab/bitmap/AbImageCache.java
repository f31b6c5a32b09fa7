// Stand-in for the AndBase library's AbImageCache: the process-wide memory cache of downloaded
// bitmaps, keyed by the image URL.
package com.ab.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

public class AbImageCache {

	/** An eighth of the heap, counted in bytes. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap getBitmapFromCache(String key) {
		return key == null ? null : CACHE.get(key);
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			CACHE.put(key, bitmap);
		}
	}

	public static void removeBitmapFromCache(String key) {
		if (key != null) {
			CACHE.remove(key);
		}
	}
}
