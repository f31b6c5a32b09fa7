// Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker's icon, kept as its drawable
// resource (the stand-in map draws markers as dots).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
