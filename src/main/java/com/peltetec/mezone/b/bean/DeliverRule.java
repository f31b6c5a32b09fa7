/*
 * Holds the delivery settings as plain fields. The fee and the minimum order are Strings, so any
 * sum or comparison needs the caller to parse them first. This class does not implement
 * Serializable.
 */
package com.peltetec.mezone.b.bean;

/**
 * The shop's delivery rule.
 */
public class DeliverRule {

	/**
	 * Defaults to false until set, so a rule built without it reads as inactive.
	 */
	boolean is_active;
	/**
	 * F or X.
	 */
	String type;
	/**
	 * Delivery fee.
	 */
	String price;
	/**
	 * Minimum order for delivery.
	 */
	String base_price;
	String illustration;

	public boolean isIs_active() {
		return is_active;
	}

	public void setIs_active(boolean is_active) {
		this.is_active = is_active;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBase_price() {
		return base_price;
	}

	public void setBase_price(String base_price) {
		this.base_price = base_price;
	}

	public String getIllustration() {
		return illustration;
	}

	public void setIllustration(String illustration) {
		this.illustration = illustration;
	}
}
