/*
 * Holds one message's id, text fields and read flag with plain accessors. It is Serializable and
 * holds only String and boolean fields, and the time stays text that nothing here parses.
 */
package com.peltetec.mezone.b.bean;

import java.io.Serializable;

/**
 * A message in the message box.
 */
public class Message implements Serializable {

	String id;
	String name;
	String type;
	String description;
	String time;
	/**
	 * Defaults to false. setIs_read changes only this object; nothing here sends the change
	 * anywhere.
	 */
	boolean is_read;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}
}
