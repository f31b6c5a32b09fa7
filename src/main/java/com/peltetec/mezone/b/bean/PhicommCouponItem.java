package com.peltetec.mezone.b.bean;

/**
 * One Phicomm coupon code in the list. id and status are read as public fields, the rest through
 * getters.
 */
public class PhicommCouponItem {

	/**
	 * Public, and the getter returns the same field, so reading either way gives the same value.
	 */
	public String id;
	/**
	 * "3" not used yet, "4" used.
	 */
	public String status;
	/**
	 * Read through getCode, unlike id and status.
	 */
	String code;
	/**
	 * When the code was used.
	 */
	String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
