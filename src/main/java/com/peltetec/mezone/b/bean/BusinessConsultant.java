package com.peltetec.mezone.b.bean;

/**
 * A news item of the business advisor.
 */
public class BusinessConsultant {

	String id;
	String name;
	String description;
	/**
	 * 活动, 培训 or another kind.
	 */
	String type;
	/**
	 * This is one string, though the name is plural.
	 */
	String cover_thumbnails;
	/**
	 * True when the shop can sign up for it: the detail screen then offers 报名.
	 */
	boolean is_sign;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCover_thumbnails() {
		return cover_thumbnails;
	}

	public void setCover_thumbnails(String cover_thumbnails) {
		this.cover_thumbnails = cover_thumbnails;
	}

	public boolean isIs_sign() {
		return is_sign;
	}

	public void setIs_sign(boolean is_sign) {
		this.is_sign = is_sign;
	}
}
