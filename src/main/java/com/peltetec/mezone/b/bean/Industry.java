/*
 * Pairs an industry id with its display name. It is Serializable and holds only Strings, so lists
 * of it can be serialized.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * An industry a shop can belong to.
 */
public class Industry implements Serializable {

	String id;
	String name;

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
}
