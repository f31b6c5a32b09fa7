// Stand-in for the Baidu Map SDK's SDKInitializer: must run before a MapView is made, as with the
// real SDK.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static boolean initialized;

	private SDKInitializer() {
	}

	/**
	 * The context is ignored, unlike the real SDK, which uses it.
	 */
	public static void initialize(Context context) {
		initialized = true;
	}

	/** Whether initialize has run (checked by MapView). */
	public static boolean isInitialized() {
		return initialized;
	}
}
