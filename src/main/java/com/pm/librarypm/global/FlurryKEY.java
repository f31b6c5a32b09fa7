/*
 * Exposes one API key string as a public compile-time constant.
 */
package com.pm.librarypm.global;

public final class FlurryKEY {
	
	public static final String API_KEY = "YOUR_FLURRY_API_KEY";

}
