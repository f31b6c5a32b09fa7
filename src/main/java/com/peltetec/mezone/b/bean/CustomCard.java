package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A member card tier of the shop. A card without a card_id has not been opened yet.
 */
public class CustomCard implements Serializable {

	/**
	 * Tier 0 to 3.
	 */
	int position;
	/**
	 * True for the online card, the tier every shop starts with.
	 */
	boolean is_default;
	String card_name;
	String card_id;
	/**
	 * True when the card's discount may be combined with coupons.
	 */
	boolean is_overlap_coupon;
	String business;
	String description;
	/**
	 * Kept as text, unlike position, which is an int.
	 */
	String discount;

	/**
	 * Needed because declaring the five-argument constructor removes the implicit no-argument one;
	 * code that builds an empty card and fills it through setters relies on it.
	 */
	public CustomCard() {
	}

	/**
	 * business, description and discount stay null here; set them separately when they are needed.
	 */
	public CustomCard(int position, boolean is_default, String card_name, String card_id,
			boolean is_overlap_coupon) {
		this.position = position;
		this.is_default = is_default;
		this.card_name = card_name;
		this.card_id = card_id;
		this.is_overlap_coupon = is_overlap_coupon;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isIs_default() {
		return is_default;
	}

	public void setIs_default(boolean is_default) {
		this.is_default = is_default;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public boolean isIs_overlap_coupon() {
		return is_overlap_coupon;
	}

	public void setIs_overlap_coupon(boolean is_overlap_coupon) {
		this.is_overlap_coupon = is_overlap_coupon;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}
