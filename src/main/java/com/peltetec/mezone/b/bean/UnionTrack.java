/*
 * Plain serializable holder for one use of a union offer by a customer, with getters and setters
 * only; every field is a string stored as given.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * One use of a union offer by a customer.
 */
public class UnionTrack implements Serializable {

	String avatar;
	String nickname;
	/**
	 * used_time is kept as text; nothing here parses or checks its format.
	 */
	String used_time;
	String from_business_name;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsed_time() {
		return used_time;
	}

	public void setUsed_time(String used_time) {
		this.used_time = used_time;
	}

	public String getFrom_business_name() {
		return from_business_name;
	}

	public void setFrom_business_name(String from_business_name) {
		this.from_business_name = from_business_name;
	}
}
