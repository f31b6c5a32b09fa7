package com.peltetec.mezone.b.utils;

public final class StringUtil {

	private StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
