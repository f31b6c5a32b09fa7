// Stand-in for the Baidu Location SDK's LocationClient: the phone's location device. start() and
// requestLocation() deliver a fix to the registered listeners on the main thread, again every scan
// span (LocationClientOption) while started. The fix is a network fix at a place set by the system
// properties mezone.location.lat, .lng, .province, .city, .district and .address, by default
// Xuhui district in Shanghai (a city of the app's city.txt asset).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	/**
	 * The context is ignored here, unlike the real client, which needs it to reach its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	/** Starts the device; the first fix follows on the main thread. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	/** Asks for a fix now; 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(deliver);
		handler.post(deliver);
		return 0;
	}

	/** Stops the device; no further fixes are delivered. */
	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	private static BDLocation currentLocation() {
		return new BDLocation(BDLocation.TypeNetWorkLocation,
				number("mezone.location.lat", 31.194181),
				number("mezone.location.lng", 121.443550),
				System.getProperty("mezone.location.province", "上海"),
				System.getProperty("mezone.location.city", "上海"),
				System.getProperty("mezone.location.district", "徐汇区"),
				System.getProperty("mezone.location.address", "漕溪北路88号"));
	}

	private static double number(String key, double fallback) {
		try {
			return Double.parseDouble(System.getProperty(key, String.valueOf(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
