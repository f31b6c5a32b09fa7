// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.contants.ResponseCode;

/**
 * A failure answer: the envelope with a non-zero status, its message and form_errors.
 */
public class ApiError extends Exception {
	private static final long serialVersionUID = 1L;
	final int status;
	final JsonObject formErrors = new JsonObject();

	public ApiError(int status, String message) {
		super(message);
		this.status = status;
	}

	/** The status and text of a ResponseCode. */
	public ApiError(ResponseCode code) {
		this(code.getStatus(), code.getMsg());
	}

	/** A form error (status 1002) on one field; "__all__" for the form as a whole. */
	public static ApiError form(String field, String message) {
		ApiError e = new ApiError(ResponseCode.FORME_RROR.getStatus(), message);
		JsonArray msgs = new JsonArray();
		msgs.add(message);
		e.formErrors.add(field, msgs);
		return e;
	}
}
