/*
 * Carries one coupon use as four String fields with plain accessors. It implements Serializable
 * and holds only Strings, so Java serialization can write an instance without extra work.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * One use of a coupon by a customer.
 */
public class CouponHistory implements Serializable {

	String avatar;
	String nickname;
	/**
	 * Name of the coupon used.
	 */
	String name;
	/**
	 * Kept as text and not parsed here, so sorting uses by time needs the caller to parse it
	 * first.
	 */
	String used_time;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsed_time() {
		return used_time;
	}

	public void setUsed_time(String used_time) {
		this.used_time = used_time;
	}
}
