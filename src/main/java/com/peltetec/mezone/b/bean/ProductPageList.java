package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * One page of products; has_next tells whether another page exists.
 */
public class ProductPageList {

	boolean has_next;
	/**
	 * Null until set; check before iterating or appending.
	 */
	ArrayList<Product> items;

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public ArrayList<Product> getItems() {
		return items;
	}

	public void setItems(ArrayList<Product> items) {
		this.items = items;
	}
}
