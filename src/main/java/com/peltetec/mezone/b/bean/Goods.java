/*
 * Describes one order line as three Strings. The amount is text, so the caller must parse it
 * before adding up a total.
 */
package com.peltetec.mezone.b.bean;

/**
 * One line of an order.
 */
public class Goods {

	String name;
	String amount;
	String unit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
