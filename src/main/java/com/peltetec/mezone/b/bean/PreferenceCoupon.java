/*
 * Describes a coupon: its kind, amount, valid dates, allowed days and hours, and the channels it
 * applies to. Codes such as status and type are single-letter Strings, and their values are listed
 * on the fields. The class is Serializable, and its only collection is an ArrayList of Strings,
 * which serializes too. Getters return the stored references, so the caller shares the use_date
 * list.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A coupon of the shop.
 */
public class PreferenceCoupon implements Serializable {

	String id;
	String name;
	/**
	 * A running, B stopped, C or D ended.
	 */
	String status;
	/**
	 * V or E for a coupon; C, P or D for a code checked at the counter.
	 */
	String type;
	/**
	 * V or E, for a code of type C.
	 */
	String type_c;
	/**
	 * Declared as an int, so an unset amount reads 0 and cannot be told apart from a real 0.
	 */
	int amount;
	/**
	 * Both flags default to false when they are not set.
	 */
	boolean can_charge;
	boolean can_draw;
	/**
	 * Both dates are text, and nothing here checks that valid_from comes before valid_to.
	 */
	String valid_from;
	String valid_to;
	/**
	 * W (weekend) and/or D (workday).
	 */
	ArrayList<String> use_date;
	/**
	 * The start and end hours are text too, and nothing here compares them.
	 */
	String use_start;
	String use_end;
	/**
	 * Each channel flag defaults to false when not set. Any mix is allowed here, including all
	 * true or none.
	 */
	boolean is_takeout;
	boolean is_reservation;
	boolean is_shopping_offline;
	String description;
	String image_raw;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType_c() {
		return type_c;
	}

	public void setType_c(String type_c) {
		this.type_c = type_c;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean isCan_charge() {
		return can_charge;
	}

	public void setCan_charge(boolean can_charge) {
		this.can_charge = can_charge;
	}

	public boolean isCan_draw() {
		return can_draw;
	}

	public void setCan_draw(boolean can_draw) {
		this.can_draw = can_draw;
	}

	public String getValid_from() {
		return valid_from;
	}

	public void setValid_from(String valid_from) {
		this.valid_from = valid_from;
	}

	public String getValid_to() {
		return valid_to;
	}

	public void setValid_to(String valid_to) {
		this.valid_to = valid_to;
	}

	public ArrayList<String> getUse_date() {
		return use_date;
	}

	public void setUse_date(ArrayList<String> use_date) {
		this.use_date = use_date;
	}

	public String getUse_start() {
		return use_start;
	}

	public void setUse_start(String use_start) {
		this.use_start = use_start;
	}

	public String getUse_end() {
		return use_end;
	}

	public void setUse_end(String use_end) {
		this.use_end = use_end;
	}

	public boolean isIs_takeout() {
		return is_takeout;
	}

	public void setIs_takeout(boolean is_takeout) {
		this.is_takeout = is_takeout;
	}

	public boolean isIs_reservation() {
		return is_reservation;
	}

	public void setIs_reservation(boolean is_reservation) {
		this.is_reservation = is_reservation;
	}

	public boolean isIs_shopping_offline() {
		return is_shopping_offline;
	}

	public void setIs_shopping_offline(boolean is_shopping_offline) {
		this.is_shopping_offline = is_shopping_offline;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage_raw() {
		return image_raw;
	}

	public void setImage_raw(String image_raw) {
		this.image_raw = image_raw;
	}
}
