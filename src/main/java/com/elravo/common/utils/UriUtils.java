/*
 * Turns a media content Uri into a file path by querying the content resolver for the image, audio
 * or video DATA column and reading it from the first row. The three methods differ only in which
 * DATA constant they project, and each closes the cursor before returning the path.
 */
package com.elravo.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 将媒体Uri转换成存储路径
 * 
 */
public class UriUtils{
	/**
	 * Uri——>path.
	 * 
	 * @param context
	 * 
	 * @param uri
	 * 
	 * @return
	 */
	public static String imageUri2Path(Context context, Uri uri) {
		
			String[] imgs = { MediaStore.Images.Media.DATA };// 将图片URI转换成存储路径
			Cursor c = context.getContentResolver().query(uri, imgs, null, null, null);
			// getColumnIndexOrThrow throws IllegalArgumentException when the column is missing
			// from the result.
			int index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read, so the Uri is expected to name a single media item.
			c.moveToFirst();
			String path = c.getString(index);
			if (c != null) {
				c.close();
			}
			return path;
	}
	
	public static String audioUri2Path(Context context, Uri uri) {
		String[] imgs = { MediaStore.Audio.Media.DATA };// 将音频URI转换成存储路径
		Cursor c = context.getContentResolver().query(uri, imgs, null, null, null);
		int index = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		c.moveToFirst();
		String path = c.getString(index);
		if (c != null) {
			c.close();
		}
		return path;
	}
	
	public static String videoUri2Path(Context context, Uri uri) {
		String[] imgs = { MediaStore.Video.Media.DATA };//将视频URI转换成存储路径
		Cursor c = context.getContentResolver().query(uri, imgs, null, null, null);
		int index = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		c.moveToFirst();
		String path = c.getString(index);
		if (c != null) {
			c.close();
		}
		return path;
	}
}
