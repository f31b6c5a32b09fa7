// Stand-in for the Baidu Location SDK's LocationClientOption: the settings of a LocationClient.
// Of these the stand-in uses only the scan span; the others are kept as given.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String addrType;
	private String coorType;
	private int scanSpan;
	private boolean disableCache;
	private int timeOut;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the address with each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** The coordinate system, e.g. "bd09ll". */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; under 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	/** Seconds to wait for a fix. */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	int getScanSpan() {
		return scanSpan;
	}
}
