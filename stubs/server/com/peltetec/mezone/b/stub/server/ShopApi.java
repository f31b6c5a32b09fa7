// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * The shop's settings and information (/business/…, /industry/…, /area/…, booking and delivery rules, /service/…).
 */
class ShopApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
