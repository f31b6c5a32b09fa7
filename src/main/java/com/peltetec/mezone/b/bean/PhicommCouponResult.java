/*
 * Holds one page of coupon results, but items is a single coupon object rather than a list. Fields
 * are public, so they can be read or written directly as well as through the accessors.
 */
package com.peltetec.mezone.b.bean;

public class PhicommCouponResult {

	public boolean has_next;
	
	public int num_items;
	
	public int num_pages;
	
	public PhicommCoupon items;
	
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

	public PhicommCoupon getItems() {
		return items;
	}

	public void setItems(PhicommCoupon items) {
		this.items = items;
	}

	
	
}
