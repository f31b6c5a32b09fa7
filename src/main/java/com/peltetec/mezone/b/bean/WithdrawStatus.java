package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * State of the last withdrawal.
 */
public class WithdrawStatus implements Serializable {

	/**
	 * A, X, Z, V, C or W.
	 */
	String status;
	/**
	 * Time and fee stay as the server's text; nothing here parses them.
	 */
	String time;
	String fee;
	/**
	 * Reason given when refused.
	 */
	String description;

	/**
	 * One of the letters listed on the field; compare with equals, not ==.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
