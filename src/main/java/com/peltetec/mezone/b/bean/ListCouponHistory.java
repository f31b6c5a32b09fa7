/*
 * Holds one serializable page of CouponHistory entries with a has_next flag and item and page
 * totals.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ListCouponHistory implements Serializable{
	
	boolean has_next;
	
	int num_items;
	
	int num_pages;
	
	/**
	 * Serializing the page also writes this list, so CouponHistory must be serializable; the list
	 * is null until set.
	 */
	ArrayList<CouponHistory> items;

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public int getNum_items() {
		return num_items;
	}

	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

	public int getNum_pages() {
		return num_pages;
	}

	public void setNum_pages(int num_pages) {
		this.num_pages = num_pages;
	}

	public ArrayList<CouponHistory> getItems() {
		return items;
	}

	public void setItems(ArrayList<CouponHistory> items) {
		this.items = items;
	}


}
