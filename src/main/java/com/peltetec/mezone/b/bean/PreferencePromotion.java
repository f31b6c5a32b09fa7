/*
 * Describes a promotion with a status code, a list of type codes, valid dates and a PromotionRule.
 * It is Serializable, so when rule is not null, the PromotionRule class must be Serializable too;
 * otherwise writing the promotion throws NotSerializableException.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A promotion of the shop.
 */
public class PreferencePromotion implements Serializable {

	String id;
	String name;
	/**
	 * A running, B stopped, C or D ended.
	 */
	String status;
	/**
	 * Any of P, D, C and R.
	 */
	ArrayList<String> type;
	String valid_from;
	String valid_to;
	/**
	 * Stays null until set. getRule returns the stored object, so changes made through it change
	 * this promotion.
	 */
	PromotionRule rule;
	String description;
	String image_raw;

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

	public ArrayList<String> getType() {
		return type;
	}

	public void setType(ArrayList<String> type) {
		this.type = type;
	}

	public String getValid_from() {
		return valid_from;
	}

	public void setValid_from(String valid_from) {
		this.valid_from = valid_from;
	}

	public String getValid_to() {
		return valid_to;
	}

	public void setValid_to(String valid_to) {
		this.valid_to = valid_to;
	}

	public PromotionRule getRule() {
		return rule;
	}

	public void setRule(PromotionRule rule) {
		this.rule = rule;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage_raw() {
		return image_raw;
	}

	public void setImage_raw(String image_raw) {
		this.image_raw = image_raw;
	}
}
