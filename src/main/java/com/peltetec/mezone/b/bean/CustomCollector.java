/*
 * Stores one customer's id, name, sex, phone and avatar as Strings with plain accessors. It is
 * Serializable and holds only Strings, so it can be passed whole.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A customer: a card member or one who liked the shop.
 */
public class CustomCollector implements Serializable {

	String id;
	String name;
	/**
	 * M or F.
	 */
	String sex;
	/**
	 * Kept as text, so a leading zero or a plus sign survives; no format is checked here.
	 */
	String phone;
	String avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
