package com.peltetec.mezone.b.bean;

import java.util.ArrayList;

/**
 * One page of ad income records; items holds AdIncome rows.
 */
public class AdsIncomeDetail {

	/**
	 * Whether another page follows this one.
	 */
	boolean has_next;
	ArrayList<AdIncome> items;

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public ArrayList<AdIncome> getItems() {
		return items;
	}

	public void setItems(ArrayList<AdIncome> items) {
		this.items = items;
	}

	/**
	 * One income record: its type, amount in yuan, date and note.
	 */
	public static class AdIncome {

		String type;
		/**
		 * The amount is text, so parse it before any arithmetic.
		 */
		String fee;
		String date;
		String description;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getFee() {
			return fee;
		}

		public void setFee(String fee) {
			this.fee = fee;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
