/*
 * Unlike the other screens, this one sets its own layout in onCreate, after initializing the map
 * SDK. It puts a marker at a fixed point and centers the map there at zoom 14. The resume, pause
 * and destroy calls are passed on to the MapView as the SDK expects.
 */
package com.peltetec.mezone.b.activity.test;

import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;

/**
 * 百度地图测试：显示地图并在一个固定点上放一个标记。
 */
public class TestMapActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "地图测试" };

	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 必须在加载含 MapView 的布局之前初始化地图 SDK
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.map);
		mapView = (MapView) findViewById(R.id.bmapView);

		BaiduMap baiduMap = mapView.getMap();
		baiduMap.setMapType(1);
		// LatLng takes latitude first, then longitude.
		LatLng point = new LatLng(39.915, 116.404);
		baiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_map)));
		// The map status is set once, centered on the marker itself.
		MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(14).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView has its own lifecycle calls, which the activity forwards so the map pauses and
		// resumes with the screen.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is torn down before the activity's own destroy runs.
		mapView.onDestroy();
		super.onDestroy();
	}
}
