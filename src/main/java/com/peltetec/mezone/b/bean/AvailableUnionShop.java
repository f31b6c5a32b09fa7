package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * The shops the owner may ask to join with, grouped.
 */
public class AvailableUnionShop {

	/**
	 * The total is taken as sent and is not computed from the group lists.
	 */
	int total;
	ArrayList<ShopCategory> businesses;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<ShopCategory> getBusinesses() {
		return businesses;
	}

	public void setBusinesses(ArrayList<ShopCategory> businesses) {
		this.businesses = businesses;
	}

	/**
	 * A group of candidate shops under one name.
	 */
	public static class ShopCategory {

		String name;
		/**
		 * The candidate shops of this group.
		 */
		ArrayList<ShopApply> items;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<ShopApply> getItems() {
			return items;
		}

		public void setItems(ArrayList<ShopApply> items) {
			this.items = items;
		}
	}
}
