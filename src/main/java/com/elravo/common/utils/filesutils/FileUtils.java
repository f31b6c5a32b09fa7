package com.elravo.common.utils.filesutils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/** Creates the folder and any missing parents. */
	public static void ensureDirExist(String dir) {
		File file = new File(dir);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}

	/** Total length in bytes of the files under dir, sub-folders included. */
	public static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			// listFiles gives null for a plain file and for a missing or unreadable path. A file
			// counts its own length, anything else 0.
			return dir.isFile() ? dir.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() && !isLink(f) ? getDirSize(f) : f.length();
		}
		return size;
	}

	/** Deletes everything inside dir, keeping dir itself. */
	public static void clearAll(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory() && !isLink(f)) {
				clearAll(f.getPath());
			}
			// Sub-folders are emptied first because a folder is only deleted when empty. A link is
			// deleted itself, not its target.
			f.delete();
		}
	}

	/** A symbolic link is deleted or measured itself, never followed out of the folder. */
	private static boolean isLink(File f) {
		try {
			// A link makes the canonical path differ from the canonical parent plus the name. An
			// error counts as a link, so the entry is not descended.
			return !f.getCanonicalFile().equals(new File(f.getParentFile().getCanonicalFile(), f.getName()));
		} catch (IOException e) {
			return true;
		}
	}
}
