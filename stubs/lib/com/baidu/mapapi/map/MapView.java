// Stand-in for the Baidu Map SDK's MapView: a plain map view. It draws a blank map with the
// markers of its BaiduMap as dots (Web Mercator projection around the map's centre, 256 dp tiles),
// and turns a tap into the LatLng under the finger for the map's click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX;
	private float downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException(
					"SDKInitializer.initialize(Context) must be called before a MapView is made");
		}
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws on demand, so there is nothing to resume or pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	/** Drops the markers and the click listener. */
	public void onDestroy() {
		map.clear();
		map.setOnMapClickListener(null);
	}

	// ---- projection

	private double worldSize() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getZoom());
	}

	private double worldX(double lng) {
		return (lng + 180) / 360 * worldSize();
	}

	private double worldY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	/** The point of the map under the view's pixel (x, y). */
	private LatLng fromScreen(float x, float y) {
		LatLng center = map.getCenter();
		double wx = worldX(center.longitude) + x - getWidth() / 2.0;
		double wy = worldY(center.latitude) + y - getHeight() / 2.0;
		double size = worldSize();
		double lng = wx / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(lat, lng);
	}

	// ---- drawing and touch

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		LatLng center = map.getCenter();
		double cx = worldX(center.longitude);
		double cy = worldY(center.latitude);
		float density = getResources().getDisplayMetrics().density;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay.position == null) {
				continue;
			}
			float x = (float) (worldX(overlay.position.longitude) - cx + getWidth() / 2.0);
			float y = (float) (worldY(overlay.position.latitude) - cy + getHeight() / 2.0);
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(x, y, 8 * density, paint);
			paint.setColor(0xFFE53935);
			canvas.drawCircle(x, y, 6 * density, paint);
		}
	}

	/**
	 * Unlike the SDK's MapView, a drag neither pans nor zooms the map here; only a tap reaches the
	 * click listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) <= touchSlop
					&& Math.abs(event.getY() - downY) <= touchSlop) {
				performClick();
				BaiduMap.OnMapClickListener listener = map.getClickListener();
				if (listener != null) {
					listener.onMapClick(fromScreen(event.getX(), event.getY()));
				}
			}
			return true;
		default:
			return true;
		}
	}
}
