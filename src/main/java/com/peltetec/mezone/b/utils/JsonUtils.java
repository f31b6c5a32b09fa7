package com.peltetec.mezone.b.utils;

import com.google.gson.Gson;

public final class JsonUtils {

	private JsonUtils() {
	}

	/** obj as JSON text. */
	public static String toJSON(Object obj) {
		return new Gson().toJson(obj);
	}
}
