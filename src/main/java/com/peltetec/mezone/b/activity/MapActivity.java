/*
 * Lets the user pick a point on a Baidu map and hands it back through the lat and lng fields. If
 * those fields arrive non-zero, a marker and the camera start there; otherwise the first location
 * fix from the LocationClient sets the selection and the camera. Map taps replace the selection
 * with a single marker, and the location button jumps to the last fix or restarts locating if none
 * has come. SDKInitializer runs before setContentView, as the MapView in the layout needs the SDK
 * initialised first.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.ActivityArg;

public class MapActivity extends MeZone3BaseActivity {
	static final String[] TITLE = new String[] { "地图", "确定" };
	BitmapDescriptor bitmap;
	Overlay overlay;
	MarkerOptions markerOption;
	MarkerOptions currentLocationOption;
	private BaiduMap baiduMap;
	private MapView mapView;
	private ImageView imgCurrentLocation;

	private LocationClient locationClient = null;
	private LatLng selectedLatLng;
	private LatLng currLatLng;

	/**
	 * Filled from the launch arguments; the check in onCreate treats a start point as given only
	 * when both coordinates are non-zero.
	 */
	@ActivityArg
	private double lat;
	@ActivityArg
	private double lng;

	private boolean hasStartPoint = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.act_map);
		

		mapView =  (MapView)findViewById(R.id.mapview);
		
		baiduMap = mapView.getMap();
		baiduMap.setMapType(1);
		
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_red_map);

		if (lat != 0.0 && lng != 0.0) {
			// Setting this keeps later location fixes from moving the camera or the selection away
			// from the given point.
			this.hasStartPoint = true;
			this.selectedLatLng = new LatLng(lat, lng);
			markerOption = new MarkerOptions().position(selectedLatLng).icon(bitmap);
			baiduMap.addOverlay(markerOption);
			
			MapStatus mapStatus = new MapStatus.Builder().target(selectedLatLng).zoom(14).build();
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			baiduMap.setMapStatus(mapStatusUpdate);
		}

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				selectedLatLng = point;
				// Clearing removes every overlay, including the start or current-location marker,
				// so only the tapped marker remains.
				baiduMap.clear();
				
				markerOption = new MarkerOptions().position(point).icon(bitmap);
				overlay = baiduMap.addOverlay(markerOption);
			}
		});

		imgCurrentLocation = (ImageView) findViewById(R.id.current_position);
		imgCurrentLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentLocationOption is non-null once a fix has arrived, and it then holds the
				// marker for the latest fix.
				if (currentLocationOption != null) {
					selectedLatLng = currLatLng;
					baiduMap.clear();
					baiduMap.addOverlay(currentLocationOption);
					MapStatus mapStatus = new MapStatus.Builder().target(currLatLng).zoom(14).build();
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
					baiduMap.setMapStatus(mapStatusUpdate);
				} else {
					// With no fix yet, locating is started again, and the selection moves when a
					// fix arrives and no start point was given.
					locationClient.start();
				}
			}
		});

		initialMapParams();
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// Confirmed before any tap or location fix, no point is chosen and nothing is returned.
		if (selectedLatLng != null) {
			// The chosen point is written back into the argument fields; setResult is called
			// without an intent here.
			lat = selectedLatLng.latitude;
			lng = selectedLatLng.longitude;
			setResult(RESULT_OK);
		}
		
		finish();
	}

	private void initialMapParams() {
		locationClient = new LocationClient(this);
		// The client keeps running until onDestroy stops it, so each new fix updates currLatLng
		// and the current-location marker.
		locationClient.registerLocationListener(new MeZoneLocationListener());
		locationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView gets the activity's resume, pause and destroy calls so the map follows the
		// activity lifecycle.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	private class MeZoneLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix replaces currLatLng and the marker for the current position. The camera and
			// the selection move only when hasStartPoint is false.
			currLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			currentLocationOption = new MarkerOptions().position(currLatLng).icon(bitmap);
			
			if(!hasStartPoint) {				
				selectedLatLng = currLatLng;
				// The marker is added without clearing, so it appears next to any marker already
				// on the map.
				baiduMap.addOverlay(currentLocationOption);
				MapStatus mapStatus = new MapStatus.Builder().target(currLatLng).zoom(14).build();
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
				baiduMap.setMapStatus(mapStatusUpdate);
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	}

}
