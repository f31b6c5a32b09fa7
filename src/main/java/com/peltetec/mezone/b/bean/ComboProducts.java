package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The products of one category, to pick combo products from.
 */
public class ComboProducts implements Serializable {

	String cate_name;
	/**
	 * Null until set, since nothing here creates the list; check for null before iterating.
	 */
	ArrayList<ComboProduct> items;
	/**
	 * Set by the picker, not sent by the server.
	 */
	boolean selected;

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public ArrayList<ComboProduct> getItems() {
		return items;
	}

	public void setItems(ArrayList<ComboProduct> items) {
		this.items = items;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only the picker changes this; the field starts false, so a category counts as unpicked until
	 * then.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
