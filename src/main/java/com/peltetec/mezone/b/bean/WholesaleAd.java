/*
 * Serializable pair of strings, a wholesale id and an ads URL, held exactly as given with no
 * parsing or validation.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

public class WholesaleAd implements Serializable {

	String wholesale_id;
	String ads_url;

	public String getWholesale_id() {
		return wholesale_id;
	}

	public void setWholesale_id(String wholesale_id) {
		this.wholesale_id = wholesale_id;
	}

	public String getAds_url() {
		return ads_url;
	}

	public void setAds_url(String ads_url) {
		this.ads_url = ads_url;
	}



}
