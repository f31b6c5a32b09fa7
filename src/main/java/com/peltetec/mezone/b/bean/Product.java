/*
 * Describes a product with prices, unit, sales count, a photo list, channel and recommended flags,
 * and a description. icons packs one-character flags that are read by index; with "11010",
 * icons.charAt(1) is '1', so that product is on the shelf. The class is Serializable, and
 * ProductImage is too, so a Product with photos can be passed whole.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of the shop.
 */
public class Product implements Serializable {

	String id;
	String name;
	String thumbnails;
	/**
	 * Five one-character flags, such as "11010"; the second is 1 when the product is on the shelf.
	 */
	String icons;
	/**
	 * Both prices are Strings, so comparing them, for example to show a markdown, needs parsing
	 * first.
	 */
	String price;
	String original_price;
	String unit;
	/**
	 * Declared as an int, so it reads 0 when not set.
	 */
	int sold;
	/**
	 * Holds images in the order they were set. ProductImage sorts by position, so
	 * Collections.sort(images) puts page 1 before pages 2 and 3; a null list throws
	 * NullPointerException there.
	 */
	ArrayList<ProductImage> images;
	/**
	 * The channel and recommended flags default to false.
	 */
	boolean is_takeout;
	boolean is_reservation;
	boolean is_shopping_offline;
	boolean is_recommended;
	String description;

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

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getIcons() {
		return icons;
	}

	public void setIcons(String icons) {
		this.icons = icons;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getSold() {
		return sold;
	}

	public void setSold(int sold) {
		this.sold = sold;
	}

	public ArrayList<ProductImage> getImages() {
		return images;
	}

	public void setImages(ArrayList<ProductImage> images) {
		this.images = images;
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

	public boolean isIs_recommended() {
		return is_recommended;
	}

	public void setIs_recommended(boolean is_recommended) {
		this.is_recommended = is_recommended;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
