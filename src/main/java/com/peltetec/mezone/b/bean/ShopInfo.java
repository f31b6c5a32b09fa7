/*
 * Carries the shop's profile, hours, pause flag and intro photos. It is Serializable, and the
 * nested PositionImage is too; each element of images is written along with the shop, and an
 * element that is not Serializable would throw NotSerializableException. No serialVersionUID is
 * declared, so the JVM derives one from the class shape, and adding or removing fields stops older
 * serialized copies from being read.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shop as the home and settings screens show it; passed between screens, so Serializable.
 */
public class ShopInfo implements Serializable {

	String name;
	String bid;
	/**
	 * S, W, V or R, the review state of the shop.
	 */
	String status;
	String notice;
	String logo_raw;
	/**
	 * "HH:mm".
	 */
	String opening_time;
	/**
	 * Kept as a separate String. Nothing here checks it against opening_time, so a span past
	 * midnight is not rejected.
	 */
	String closing_time;
	String contact;
	/**
	 * Defaults to false when not set.
	 */
	boolean is_pause;
	String slogan;
	String avg_spend;
	String details;
	/**
	 * The intro photos, at most three.
	 */
	ArrayList<PositionImage> images;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getLogo_raw() {
		return logo_raw;
	}

	public void setLogo_raw(String logo_raw) {
		this.logo_raw = logo_raw;
	}

	public String getOpening_time() {
		return opening_time;
	}

	public void setOpening_time(String opening_time) {
		this.opening_time = opening_time;
	}

	public String getClosing_time() {
		return closing_time;
	}

	public void setClosing_time(String closing_time) {
		this.closing_time = closing_time;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public boolean isIs_pause() {
		return is_pause;
	}

	public void setIs_pause(boolean is_pause) {
		this.is_pause = is_pause;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getAvg_spend() {
		return avg_spend;
	}

	public void setAvg_spend(String avg_spend) {
		this.avg_spend = avg_spend;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public ArrayList<PositionImage> getImages() {
		return images;
	}

	public void setImages(ArrayList<PositionImage> images) {
		this.images = images;
	}

	/**
	 * One intro photo.
	 */
	public static class PositionImage implements Serializable {

		/**
		 * The only field of an intro photo. No position is stored, so the order of the photos
		 * comes from their place in the images list.
		 */
		String image;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}
}
