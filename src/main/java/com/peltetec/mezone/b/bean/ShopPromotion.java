/*
 * Holds the shop's union offer: a selector for which page to show, the offer's name, end day,
 * description and a PromotionRule. This class does not implement Serializable, so Java
 * serialization cannot write it.
 */
package com.peltetec.mezone.b.bean;

/**
 * The shop's offer in the shop union.
 */
public class ShopPromotion {

	/**
	 * "0", "1" or "2": which union page to show.
	 */
	String operate;
	String id;
	String name;
	/**
	 * "year-month-day".
	 */
	String valid_to;
	String description;
	/**
	 * Stays null until set. getRule returns the stored object, not a copy.
	 */
	PromotionRule rule;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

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

	public String getValid_to() {
		return valid_to;
	}

	public void setValid_to(String valid_to) {
		this.valid_to = valid_to;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PromotionRule getRule() {
		return rule;
	}

	public void setRule(PromotionRule rule) {
		this.rule = rule;
	}
}
