package com.peltetec.mezone.b.contants;

public final class KEY {
	/**
	 * The client key is the literal "b".
	 */
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String CLIENT_KEY = "b";
	public static final String MAP_KEY = "YOUR_MAP_KEY"; 
}
