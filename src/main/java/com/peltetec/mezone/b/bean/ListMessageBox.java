/*
 * getItems returns the stored list itself, so changes to that list show in this object. items
 * stays null until set, so callers check it before iterating.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * One page of message box entries.
 */
public class ListMessageBox {

	boolean has_next;
	ArrayList<Message> items;

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public ArrayList<Message> getItems() {
		return items;
	}

	public void setItems(ArrayList<Message> items) {
		this.items = items;
	}
}
