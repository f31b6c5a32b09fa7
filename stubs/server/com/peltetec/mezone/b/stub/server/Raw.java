// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import java.nio.charset.StandardCharsets;

/**
 * An answer sent as it is, without the envelope (HTML pages, images).
 */
public class Raw {
	final String contentType;
	final byte[] body;

	public Raw(String contentType, byte[] body) {
		this.contentType = contentType;
		this.body = body;
	}

	public static Raw html(String html) {
		return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
