/*
 * Keeps one text cache file under a folder on external storage: writeCache replaces its whole
 * contents and readCache returns them, both first rebuilding the folder path and creating the
 * folder.
 */
package com.peltetec.mezone.b.cache;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存文件工具类
 */
public final class FileCacheUtils {
	public static String FILECACHEFOLDER = "MezoneCache/";
	public static String FILECACHENAME = "cache";
	public static String SUFFIX = ".txt";
	/**
	 * Null until ensureDirExist first runs; rebuilt on each call, so a changed FILECACHEFOLDER
	 * applies to the next read or write.
	 */
	public static String SDCARD;

	static void ensureDirExist() {
		SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + FILECACHEFOLDER;
		File file = new File(SDCARD);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static void writeCache(String content) {
		ensureDirExist();// 确保缓存文件夹存在
		// Null or empty content leaves the existing file untouched, so a write cannot be used to
		// clear the cache.
		if (content != null && !"".equals(content)) {
			File file = new File(SDCARD, FILECACHENAME + SUFFIX);
			try {
				// Opening without append truncates, so each write replaces the whole previous
				// cache.
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(content.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls ensureDirExist, so the file is found in the cache folder before any write too.
	 */
	public static String readCache() {
		ensureDirExist();
		String content = "";
		File file = new File(SDCARD, FILECACHENAME + SUFFIX);
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			while ((len = fis.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			fis.close();
			// Uses the default charset, as getBytes does in writeCache, so text written and read
			// on one device matches.
			content = bos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(">>>>>", "缓存文件未找到!");
			content = "";
		} catch (IOException e) {
			e.printStackTrace();
			content = "";// 出现异常 缓存信息 = ""
		}
		return content;
	}

}
