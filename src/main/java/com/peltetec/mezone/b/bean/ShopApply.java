/*
 * Holds one shop row of the union lists and is Serializable. distance is a boxed Integer so it can
 * be null, and unboxing a null getDistance() into an int throws NullPointerException, so callers
 * check for null before testing for 0.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A shop in the union lists: a partner, an applicant or a candidate.
 */
public class ShopApply implements Serializable {

	String id;
	String name;
	String status;
	/**
	 * Kept as a plain String here, not as an Industry object.
	 */
	String industry;
	/**
	 * Metres; null or 0 when unknown.
	 */
	Integer distance;
	String logo_thumbnails;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public String getLogo_thumbnails() {
		return logo_thumbnails;
	}

	public void setLogo_thumbnails(String logo_thumbnails) {
		this.logo_thumbnails = logo_thumbnails;
	}
}
