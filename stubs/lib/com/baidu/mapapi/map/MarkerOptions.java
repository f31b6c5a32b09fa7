// Stand-in for the Baidu Map SDK's MarkerOptions: what a marker added to the map looks like and
// where it stands.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
