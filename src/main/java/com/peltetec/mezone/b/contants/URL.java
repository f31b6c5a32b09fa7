package com.peltetec.mezone.b.contants;

/**
 * The server's root address, without a trailing slash. Set by the system property mezone.root.
 */
public final class URL {
	/**
	 * Read once when the class loads; setting the property later changes nothing.
	 */
	public static final String ROOT = System.getProperty("mezone.root", "http://localhost:8000");

	private URL() {
	}
}
