/*
 * Holds everything needed to edit one combo: its name, three channel flags, two prices as text,
 * its photos and its products. Unlike the ComboProduct items it lists, this class does not
 * implement Serializable.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * A combo with its products and photos, for editing.
 */
public class ComboDetail {

	String name;
	/**
	 * Each of the three flags stays false until it is set.
	 */
	boolean is_takeout;
	boolean is_reservation;
	boolean is_shopping_offline;
	/**
	 * The prices are plain strings with no numeric check, so a value that is not a number is kept
	 * as it is.
	 */
	String combo_price;
	String original_price;
	/**
	 * Both lists start as null rather than empty until they are set, so callers must check them
	 * before iterating.
	 */
	ArrayList<ProductImage> images;
	ArrayList<ComboProduct> products;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_takeout() {
		return is_takeout;
	}

	public void setIs_takeout(boolean is_takeout) {
		this.is_takeout = is_takeout;
	}

	public boolean isIs_reservation() {
		return is_reservation;
	}

	public void setIs_reservation(boolean is_reservation) {
		this.is_reservation = is_reservation;
	}

	public boolean isIs_shopping_offline() {
		return is_shopping_offline;
	}

	public void setIs_shopping_offline(boolean is_shopping_offline) {
		this.is_shopping_offline = is_shopping_offline;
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

	public ArrayList<ProductImage> getImages() {
		return images;
	}

	public void setImages(ArrayList<ProductImage> images) {
		this.images = images;
	}

	public ArrayList<ComboProduct> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<ComboProduct> products) {
		this.products = products;
	}
}
