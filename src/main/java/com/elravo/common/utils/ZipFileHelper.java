/*
 * Reads entries from a zip archive through one static ZipFile field shared by every method, so
 * each call reopens the archive and replaces the reference. getFilesList opens, lists and closes.
 * getFile leaves the archive open because the returned stream reads from it, so the caller must
 * call closeZipFile after reading. releaseFile copies one entry into a destination directory and
 * refuses names that resolve outside it.
 */
package com.elravo.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *  zip压缩文件辅助类
 */
public class ZipFileHelper {

	private static ZipFile zipfile = null;

	public static void openZipFile(String zipFileName) {
		try {
			// Any failure, such as a missing file, is rethrown as an unchecked RuntimeException.
			zipfile = new ZipFile(zipFileName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void closeZipFile() {
		try {
			if (zipfile != null) {
				zipfile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<String> getFilesList(String zipFileName) {
		openZipFile(zipFileName);
		ArrayList<String> files = new ArrayList<String>();
		Enumeration<? extends ZipEntry> entries = zipfile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry ze = entries.nextElement();
			files.add(ze.getName());
		}
		closeZipFile();
		return files;
	}

	public static InputStream getFile(String zipFileName, String name) {
		InputStream is = null;
		openZipFile(zipFileName);
		Enumeration<? extends ZipEntry> entries = zipfile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry ze = entries.nextElement();
			// Entries are matched by exact name; with no match the result is null and the archive
			// is still open.
			if (ze.getName().equals(name)) {
				try {
					is = zipfile.getInputStream(ze);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return is;
	}

	public static void releaseFile(String zipFileName, String extrFileName, String destinationPath) {
		// Opening the archive here makes an unreadable file fail before any directory is created;
		// the returned list is discarded.
		getFilesList(zipFileName);
		
		byte[] b = new byte[ 0x800];
		StringBuilder outName = new StringBuilder( 80);
		outName.append(destinationPath);
		if ( !destinationPath.endsWith( "/")) {
			outName.append( "/");
		}
		File baseDir = new File(outName.toString());

		outName.append( extrFileName );
		
		//创建发布文件
		File outFile = new File(outName.toString());
		// The canonical-path check catches names such as "../x" that climb out of the destination;
		// such an entry is skipped without writing anything.
		if (!isInsideDirectory(baseDir, outFile)) {
			return;
		}
		// 之前创建父目录
		if (!outFile.getParentFile().exists())
			outFile.getParentFile().mkdirs();
		//获取读取源
		InputStream is = getFile(zipFileName , extrFileName);
		// No such entry: nothing is written.
		if (is == null) {
			closeZipFile();
			return;
		}
		try {
			// FileOutputStream truncates an existing file, and read returns -1 at the end of the
			// entry, which ends the loop.
			OutputStream os = new FileOutputStream(outFile);
			int length;
			while (( length = is.read(b)) > 0) {
				os.write(b, 0, length);
			}

			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeZipFile();
	}

	/**
	 * The added separator stops a sibling such as "out2/x" from passing as inside "out" through a
	 * plain prefix match; an IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
