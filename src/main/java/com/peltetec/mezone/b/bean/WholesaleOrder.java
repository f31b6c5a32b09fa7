/*
 * Mutable holder for a wholesale order, read and written only through getters and setters, with no
 * checks of its own. Unlike WholesaleGoods, it does not implement Serializable.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * A wholesale order: the cart before it is sent, or a sent order.
 */
public class WholesaleOrder {

	String sn;
	String time;
	/**
	 * total_price is a float, while the lines carry their prices as text; no code here sums the
	 * lines into it.
	 */
	float total_price;
	String name;
	String phone;
	String address;
	/**
	 * Goods of a sent order.
	 */
	ArrayList<WholesaleGoods> items;
	/**
	 * Goods in the cart.
	 */
	ArrayList<WholesaleGoods> cart_items;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getTotal_price() {
		return total_price;
	}

	public void setTotal_price(float total_price) {
		this.total_price = total_price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Both getters hand back the stored lists themselves, so a caller's changes to them show in
	 * this order.
	 */
	public ArrayList<WholesaleGoods> getItems() {
		return items;
	}

	public void setItems(ArrayList<WholesaleGoods> items) {
		this.items = items;
	}

	public ArrayList<WholesaleGoods> getCart_items() {
		return cart_items;
	}

	public void setCart_items(ArrayList<WholesaleGoods> cart_items) {
		this.cart_items = cart_items;
	}
}
