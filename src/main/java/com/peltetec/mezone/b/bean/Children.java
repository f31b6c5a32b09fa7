package com.peltetec.mezone.b.bean;

/**
 * A district of a city, read from the city.txt asset.
 */
public class Children {

	String cn;
	/**
	 * Key the server knows the district by.
	 */
	String county;
	boolean selected;

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	/**
	 * The server is sent county, not cn.
	 */
	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
