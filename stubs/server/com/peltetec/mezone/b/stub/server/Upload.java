// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * A file part of a multipart request.
 */
public class Upload {
	public final String filename;
	public final String contentType;
	public final byte[] bytes;

	public Upload(String filename, String contentType, byte[] bytes) {
		this.filename = filename;
		this.contentType = contentType;
		this.bytes = bytes;
	}
}
