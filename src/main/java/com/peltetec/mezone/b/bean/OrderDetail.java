/*
 * Holds the full view of one order, with every value but the Goods list kept as a String. Numbers
 * such as price, discount and num_people, and times such as booking_time, must be parsed by the
 * caller. getItems returns the stored list itself. This class does not implement Serializable.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * An order with all its details.
 */
public class OrderDetail {

	/**
	 * Fields that are never set stay null. Nothing in this class marks which fields apply to a
	 * given order, so any getter may return null.
	 */
	String create_time;
	String contact;
	String needs;
	String price;
	String sn;
	String status;
	String address;
	String payment;
	String invoice_title;
	String discount;
	String booking_time;
	/**
	 * Kept as text, so a count must be parsed. For example, Integer.parseInt("4") gives 4, while
	 * text that is not a number throws NumberFormatException.
	 */
	String num_people;
	ArrayList<Goods> items;
	String phone;

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getNeeds() {
		return needs;
	}

	public void setNeeds(String needs) {
		this.needs = needs;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getInvoice_title() {
		return invoice_title;
	}

	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getBooking_time() {
		return booking_time;
	}

	public void setBooking_time(String booking_time) {
		this.booking_time = booking_time;
	}

	public String getNum_people() {
		return num_people;
	}

	public void setNum_people(String num_people) {
		this.num_people = num_people;
	}

	public ArrayList<Goods> getItems() {
		return items;
	}

	public void setItems(ArrayList<Goods> items) {
		this.items = items;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
