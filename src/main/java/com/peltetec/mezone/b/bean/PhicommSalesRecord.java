/*
 * Holds one page of sales data whose items is a single inner object holding two lists: phone model
 * names, and coupon code entries that each give a phone model, a creation time and a discount.
 * Paging fields sit beside it as in the list holders, but here they are private and reached only
 * through accessors.
 */
package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

public class PhicommSalesRecord {
	
	private boolean has_next;
	
	private int num_items;
	
	private int num_pages;
	
	/**
	 * A single object, not a list; it is null until setItems is called.
	 */
	private PhicommPhoneInfo items;

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public int getNum_items() {
		return num_items;
	}

	public void setNum_items(int num_items) {
		this.num_items = num_items;
	}

	public int getNum_pages() {
		return num_pages;
	}

	public void setNum_pages(int num_pages) {
		this.num_pages = num_pages;
	}

	public PhicommPhoneInfo getItems() {
		return items;
	}

	public void setItems(PhicommPhoneInfo items) {
		this.items = items;
	}



	/**
	 * A non-static inner class, so code that creates one needs an existing enclosing record
	 * instance to call new on.
	 */
	public class PhicommPhoneInfo{
        private ArrayList <String> phone_models;
		
        private ArrayList<PhicommCouponCode> couponcodes;

		public ArrayList<String> getPhone_models() {
			return phone_models;
		}

		public void setPhone_models(ArrayList<String> phone_models) {
			this.phone_models = phone_models;
		}

		public ArrayList<PhicommCouponCode> getCouponcodes() {
			return couponcodes;
		}

		public void setCouponcodes(ArrayList<PhicommCouponCode> couponcodes) {
			this.couponcodes = couponcodes;
		}
		
		
	}
	
	/**
	 * Also non-static and tied to an enclosing record; create_time and discount are kept as raw
	 * strings with no parsing.
	 */
	public class PhicommCouponCode{
		
		String phone_model;
		
		String create_time;
		
		String discount;
		
		
		
		public String getPhone_model() {
			return phone_model;
		}

		public void setPhone_model(String phone_model) {
			this.phone_model = phone_model;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}
		
	}
}
