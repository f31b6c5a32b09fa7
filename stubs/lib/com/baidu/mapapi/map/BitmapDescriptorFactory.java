// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: makes marker icons.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * Keeps only the id; the SDK's factory decodes the bitmap.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
