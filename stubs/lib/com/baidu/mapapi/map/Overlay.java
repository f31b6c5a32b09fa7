// Stand-in for the Baidu Map SDK's Overlay: a marker that has been added to a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Overlay {

	final LatLng position;
	final BitmapDescriptor icon;

	Overlay(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
	}
}
