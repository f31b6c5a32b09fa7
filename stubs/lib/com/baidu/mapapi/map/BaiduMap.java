// Stand-in for the Baidu Map SDK's BaiduMap: the controller of a MapView. It keeps the map's
// centre and zoom level and the markers added to it, and tells the click listener where the map
// was tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 21;

	private final MapView view;
	private int mapType = 1;
	/** Where the map opens, as with the real SDK: the centre of Beijing. */
	private LatLng center = new LatLng(39.915, 116.404);
	private float zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapClickListener clickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** 1 is the normal map, 2 the satellite one; the stand-in draws both alike. */
	public void setMapType(int type) {
		this.mapType = type;
	}

	/** Adds a marker; it is drawn until clear(). */
	public Overlay addOverlay(MarkerOptions options) {
		Overlay overlay = new Overlay(options);
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** Removes every marker. */
	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	/** Moves the camera. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = update.status;
		if (status.target != null) {
			center = status.target;
		}
		if (!Float.isNaN(status.zoom)) {
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom));
		}
		view.invalidate();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.clickListener = listener;
	}

	LatLng getCenter() {
		return center;
	}

	float getZoom() {
		return zoom;
	}

	List<Overlay> getOverlays() {
		return overlays;
	}

	OnMapClickListener getClickListener() {
		return clickListener;
	}
}
