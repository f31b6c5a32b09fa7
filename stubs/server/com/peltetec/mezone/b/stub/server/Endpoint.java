// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * Computes an answer from the request and the store. The returned value becomes the envelope's
 * result (a JsonElement as is, anything else through Gson, null as JSON null); a Raw is sent
 * without an envelope. Throwing ApiError answers its status and message.
 */
public interface Endpoint {
	Object answer(Request req) throws ApiError;
}
