package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A business area (商圈) of a district.
 */
public class Area implements Serializable {

	/**
	 * This class must stay Serializable, because BusinessInfoDetail, which is Serializable, holds
	 * a list of Areas.
	 */
	String id;
	String name;
	/**
	 * Set by the area picker, not sent by the server.
	 */
	boolean selected;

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
