/*
 * Holds a category's id and name. It is Serializable, which serializing BusinessInfoDetail's
 * category list needs.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A category within an industry.
 */
public class Category implements Serializable {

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
