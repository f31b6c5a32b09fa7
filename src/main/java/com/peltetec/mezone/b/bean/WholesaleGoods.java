package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wholesale goods: a row of the catalogue, or a line of the cart or of an order. A line sent
 * with an order sets only id, amount and desc; every other field is an object type, so Gson
 * leaves it out then.
 */
public class WholesaleGoods implements Serializable {

	/**
	 * Goods id; an order line sends only this, amount and desc.
	 */
	String id;
	/**
	 * Id of the cart line.
	 */
	String item_id;
	String name;
	String image;
	/**
	 * Suggested retail price, as text.
	 */
	String retail_price;
	/**
	 * Price tiers, smallest amounts first.
	 */
	ArrayList<PfPrice> pf_price;
	String unit;
	/**
	 * Description of the goods, or the note of an order line.
	 */
	String description;
	ArrayList<GoodsImage> images;
	/**
	 * Unit price of a cart or order line.
	 */
	String price;
	/**
	 * Primitive, so it is always serialised: an unset amount goes out as 0 instead of being left
	 * out like the object fields.
	 */
	int amount;
	/**
	 * Line total: unit price times amount.
	 */
	String good_price;
	/**
	 * The owner's note for a cart line, sent with the order.
	 */
	String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRetail_price() {
		return retail_price;
	}

	public void setRetail_price(String retail_price) {
		this.retail_price = retail_price;
	}

	/**
	 * Returns the list itself; nothing here sorts it, so the smallest-first order is as received.
	 */
	public ArrayList<PfPrice> getPf_price() {
		return pf_price;
	}

	public void setPf_price(ArrayList<PfPrice> pf_price) {
		this.pf_price = pf_price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<GoodsImage> getImages() {
		return images;
	}

	public void setImages(ArrayList<GoodsImage> images) {
		this.images = images;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getGood_price() {
		return good_price;
	}

	/**
	 * Not computed from price and amount here; e.g. price "2.50" and amount 4 should give "10.00",
	 * and nothing checks it.
	 */
	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * One wholesale price tier: the unit price from amount_from to amount_to items. amount_to
	 * below amount_from means no upper bound.
	 */
	public static class PfPrice implements Serializable {

		String price;
		int amount_from;
		/**
		 * Both bounds default to 0, so a tier sent without amount_to, e.g. from 10, reads as 10 to
		 * 0: no upper bound.
		 */
		int amount_to;

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public int getAmount_from() {
			return amount_from;
		}

		public void setAmount_from(int amount_from) {
			this.amount_from = amount_from;
		}

		public int getAmount_to() {
			return amount_to;
		}

		public void setAmount_to(int amount_to) {
			this.amount_to = amount_to;
		}
	}

	/**
	 * One photo of the goods; callers read url directly.
	 */
	public static class GoodsImage implements Serializable {

		public String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
