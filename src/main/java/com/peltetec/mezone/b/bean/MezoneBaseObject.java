/*
 * Subclasses inherit a toString that renders the object's fields as JSON with Gson, creating a new
 * Gson on each call.
 */
package com.peltetec.mezone.b.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class MezoneBaseObject implements Serializable {
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
