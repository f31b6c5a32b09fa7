package com.peltetec.mezone.b.bean;

import java.util.List;

/**
 * Sample bean for the developer test screen; prints as JSON.
 */
public class Test extends MezoneBaseObject {

	String a;
	List<String> b;

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public List<String> getB() {
		return b;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setB(List<String> b) {
		this.b = b;
	}
}
