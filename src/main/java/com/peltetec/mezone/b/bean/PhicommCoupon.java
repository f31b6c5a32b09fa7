package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * The coupon codes of one page, with the phone models to filter by.
 */
public class PhicommCoupon {

	/**
	 * Null until set; check before iterating.
	 */
	ArrayList<PhicommCouponItem> mylist;
	/**
	 * The model names offered as filters, one String each.
	 */
	ArrayList<String> model;

	public ArrayList<PhicommCouponItem> getMylist() {
		return mylist;
	}

	public void setMylist(ArrayList<PhicommCouponItem> mylist) {
		this.mylist = mylist;
	}

	public ArrayList<String> getModel() {
		return model;
	}

	public void setModel(ArrayList<String> model) {
		this.model = model;
	}
}
