/*
 * Holds a partner shop's profile and offer as Strings plus a list of categories. industry is a
 * String here, not an Industry object. This class does not implement Serializable.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * A union partner shop with its offer.
 */
public class ShopUnionDetail {

	String logo;
	String business_name;
	String industry;
	/**
	 * A list of plain Strings. getCategories returns the stored list itself, so changes made
	 * through it show here, and it is null until set.
	 */
	ArrayList<String> categories;
	String address;
	String deal_name;
	String description;
	/**
	 * Kept as text, so a leading zero or a plus sign is kept as it is.
	 */
	String phone;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeal_name() {
		return deal_name;
	}

	public void setDeal_name(String deal_name) {
		this.deal_name = deal_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
