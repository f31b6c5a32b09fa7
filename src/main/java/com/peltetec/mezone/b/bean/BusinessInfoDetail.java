package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shop's registration details, as filled in on the info form.
 */
public class BusinessInfoDetail implements Serializable {

	/**
	 * Every field type must stay Serializable, or serializing this object fails.
	 */
	String name;
	ArrayList<Area> areas;
	Industry industry;
	ArrayList<Category> categories;
	/**
	 * Latitude as text; empty when unknown.
	 */
	String coordinate_x;
	/**
	 * Longitude as text; empty when unknown.
	 */
	String coordinate_y;
	String address;
	String contact;
	String phone;
	String phone2;
	/**
	 * City and district separated by a space.
	 */
	String region;
	/**
	 * Licence image: a URL from the server, or a local file path after picking one.
	 */
	String license;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Area> getAreas() {
		return areas;
	}

	public void setAreas(ArrayList<Area> areas) {
		this.areas = areas;
	}

	public Industry getIndustry() {
		return industry;
	}

	public void setIndustry(Industry industry) {
		this.industry = industry;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	/**
	 * x is the latitude, not the longitude. Check for empty text before parsing.
	 */
	public String getCoordinate_x() {
		return coordinate_x;
	}

	public void setCoordinate_x(String coordinate_x) {
		this.coordinate_x = coordinate_x;
	}

	/**
	 * y is the longitude. Check for empty text before parsing.
	 */
	public String getCoordinate_y() {
		return coordinate_y;
	}

	public void setCoordinate_y(String coordinate_y) {
		this.coordinate_y = coordinate_y;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	/**
	 * City and district come back by splitting at the space.
	 */
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Callers must tell a server URL from a local path before uploading or loading the image.
	 */
	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}
}
