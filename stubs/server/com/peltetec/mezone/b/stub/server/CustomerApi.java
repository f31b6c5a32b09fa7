// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * Customers, member cards, orders and reviews (/customer/…, /shopping/…, /comment/…).
 */
class CustomerApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
