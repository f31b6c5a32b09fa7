/*
 * Holds phone type, price and sale date for one sale, all as strings, so nothing here parses
 * numbers or dates or checks formats.
 */
package com.peltetec.mezone.b.bean;

public class PhicommSalesInfo{

	String phoneType;
	String phonePrice;
	String saleDate;

	public String getPhoneType() {
		return phoneType;
	}
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	public String getPhonePrice() {
		return phonePrice;
	}
	public void setPhonePrice(String phonePrice) {
		this.phonePrice = phonePrice;
	}
	public String getSaleDate() {
		return saleDate;
	}
	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}
	
	
}
