// Stand-in for the Baidu Location SDK's BDLocation: one location fix with its reverse-geocoded
// address.
package com.baidu.location;

public class BDLocation {

	/** A fix from the network (cell towers and Wi-Fi). */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String address;

	BDLocation(int locType, double latitude, double longitude, String province, String city,
			String district, String address) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** The street address. */
	public String getAddrStr() {
		return address;
	}
}
