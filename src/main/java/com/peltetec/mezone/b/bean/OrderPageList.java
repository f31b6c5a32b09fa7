package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * One page of orders; has_next tells whether another page exists.
 */
public class OrderPageList {

	boolean has_next;
	/**
	 * Null until set; check before iterating or appending to the list.
	 */
	ArrayList<Order> items;

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public ArrayList<Order> getItems() {
		return items;
	}

	public void setItems(ArrayList<Order> items) {
		this.items = items;
	}
}
