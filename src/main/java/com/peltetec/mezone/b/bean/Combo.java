/*
 * Plain holder for one combo-list row: the id, the name and two prices.
 */
package com.peltetec.mezone.b.bean;

/**
 * A combo of several products, as a row of the combo list.
 */
public class Combo {

	String id;
	String name;
	/**
	 * Both prices stay strings, unlike ComboProduct's double price, so nothing here parses or
	 * checks them.
	 */
	String combo_price;
	String original_price;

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

	public String getCombo_price() {
		return combo_price;
	}

	public void setCombo_price(String combo_price) {
		this.combo_price = combo_price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}
}
