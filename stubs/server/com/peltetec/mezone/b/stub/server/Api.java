// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * One area of the server's API (auth, products, coupons, ...). StubServer.AREAS lists them; each
 * registers its endpoints with server.get / post / getOpen / postOpen.
 */
public interface Api {
	void register(StubServer server);
}
