// Stand-in for the Baidu Map SDK's MapStatusUpdateFactory: makes camera changes.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
