/*
 * Picks a cache directory: a temp folder under external storage when that storage is mounted,
 * otherwise the app's internal cache directory. The directory is created if missing and its path
 * is returned.
 */
package com.elravo.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 客户端运行时（或初始化时）的工具。
 * 
 * 
 *
 */
public class Utils {

	/**
	 * 获取缓存目录.
	 * 
	 * @param context
	 * @return
	 */
	public static String getCacheDirectory(Context context) {
		String sdcardCacheDir = "temp/";
		String cacheDirPath = "";

		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardCacheDir = Environment.getExternalStorageDirectory().toString()
					+ File.separator + sdcardCacheDir;
			cacheDir = new File(sdcardCacheDir);
		} else {
			// cacheDirPath is empty here, so this is the internal cache directory plus a
			// separator, which File drops when it normalizes the path.
			cacheDirPath = context.getCacheDir().toString() + File.separator
					+ cacheDirPath;
			cacheDir = new File(cacheDirPath);
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		return cacheDir.toString();

	}
}
