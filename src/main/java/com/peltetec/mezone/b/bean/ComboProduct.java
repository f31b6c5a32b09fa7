package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A product that can go into a combo.
 */
public class ComboProduct implements Serializable {

	String id;
	String name;
	/**
	 * This is a binary double, so 0.1 + 0.2 gives 0.30000000000000004; round before showing sums.
	 */
	double price;
	String unit;
	String image;
	/**
	 * Set by the picker, not sent by the server.
	 */
	boolean selected;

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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * The image URL; callers spell the getter this way.
	 */
	public String getIamge() {
		return image;
	}

	/**
	 * The setter has the same spelling as the getter, but the field is named image.
	 */
	public void setIamge(String image) {
		this.image = image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
