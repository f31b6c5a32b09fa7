/*
 * Reads named entries from an archive through ZipFileHelper.getFile: getXml hands back the raw
 * stream, while getDrawable buffers it and decodes a Bitmap, which is null when the bytes cannot
 * be decoded.
 */
package com.elravo.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ZipFileResources {
	public static InputStream getXml(String zipFileName, String xmlName) {
		return ZipFileHelper.getFile(zipFileName, xmlName);
	}
	public static Bitmap getDrawable(String zipFileName, String drawableName) {
		BufferedInputStream bis = new BufferedInputStream(ZipFileHelper.getFile(zipFileName, drawableName));
		Bitmap bm = BitmapFactory.decodeStream(bis);

		return bm;
	}
}
