/*
 * Serializable holder for one promotion rule: two type strings, an integer condition, a
 * preferential value kept as text and a coupon, all set and read through plain accessors.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

public class PromotionRule implements Serializable{

	String type_c;
	int condition;                              //条件
	String type_p;
	String preferential;                //优惠
	/**
	 * Serialization writes this object too, so a non-null coupon whose class is not Serializable
	 * makes writing the whole rule fail.
	 */
	PreferenceCoupon coupon;                  //优惠券
	public String getType_c() {
		return type_c;
	}
	public void setType_c(String type_c) {
		this.type_c = type_c;
	}
	public int getCondition() {
		return condition;
	}
	public void setCondition(int condition) {
		this.condition = condition;
	}

	public String getType_p() {
		return type_p;
	}

	public void setType_p(String type_p) {
		this.type_p = type_p;
	}

	public String getPreferential() {
		return preferential;
	}

	public void setPreferential(String preferential) {
		this.preferential = preferential;
	}

	public PreferenceCoupon getCoupon() {
		return coupon;
	}
	public void setCoupon(PreferenceCoupon coupon) {
		this.coupon = coupon;
	}
}
