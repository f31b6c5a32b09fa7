package com.peltetec.mezone.b.bean;

import java.util.List;

/**
 * A city with its districts, read from the city.txt asset or the hot city list.
 */
public class City {

	String id;
	/**
	 * Pinyin key; hot cities get a leading "#".
	 */
	String city;
	/**
	 * Chinese name.
	 */
	String cn;
	boolean selected;
	List<Children> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * A hot city's key comes back with its leading "#".
	 */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<Children> getChildren() {
		return children;
	}

	public void setChildren(List<Children> children) {
		this.children = children;
	}
}
