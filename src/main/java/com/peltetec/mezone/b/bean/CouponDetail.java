/*
 * Keeps one coupon code record as Strings, each with a plain getter and setter, so callers parse
 * any discount or use time themselves. It does not implement Serializable, so Java serialization
 * cannot write it or pass it whole.
 */
package com.peltetec.mezone.b.bean;

/**
 * A Phicomm coupon code with its use.
 */
public class CouponDetail {

	String code;
	String phone_model;
	String level;
	String discount;
	String imei;
	String phone;
	String use_time;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhone_model() {
		return phone_model;
	}

	public void setPhone_model(String phone_model) {
		this.phone_model = phone_model;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}
}
