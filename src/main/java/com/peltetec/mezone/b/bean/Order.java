/*
 * Represents one order as its own fields plus a list of Goods lines, with amounts and times kept
 * as Strings. getItems hands back the stored list itself, so editing that list edits the order.
 * Neither Order nor Goods implements Serializable, so Java serialization cannot write an Order.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * An order as a row of the order list.
 */
public class Order {

	String id;
	/**
	 * T (takeout) or R (reservation).
	 */
	String type;
	String sn;
	String create_time;
	/**
	 * Kept as a String, so sorting or summing orders by price needs parsing first.
	 */
	String price;
	/**
	 * Display text, such as 待处理.
	 */
	String status;
	ArrayList<Goods> items;
	String contact;
	String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<Goods> getItems() {
		return items;
	}

	public void setItems(ArrayList<Goods> items) {
		this.items = items;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
