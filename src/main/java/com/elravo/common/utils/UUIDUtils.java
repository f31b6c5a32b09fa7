/*
 * Produces UUID strings in the standard hyphenated 36-character form, either random or derived
 * from a byte array.
 */
package com.elravo.common.utils;

import java.util.UUID;

public class UUIDUtils {
	
	/***
	 * 
	 * 获取一个 UUID（Universally Unique Identifier，通用唯一识别码）.
	 * 由 UUID 类表示。
	 */
	public static String getUUID(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Name-based, so the same bytes always give the same UUID.
	 */
	public static String getUUIDFromByte(byte[] name) {
		return UUID.nameUUIDFromBytes(name).toString();
	}
	
	public static String[] getUUID(int number) {
		// A count below 1 gives null, not an empty array.
		if(number < 1) {
			return null;
		} else {
			String[] uuidGrp = new String[number];
			for(int i=0; i< number; i++) {
				uuidGrp[i] = getUUID();
			}
			return uuidGrp;
		}
	}
}
