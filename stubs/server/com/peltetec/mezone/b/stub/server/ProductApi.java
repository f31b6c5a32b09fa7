// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * Products, categories and combos (/product/…).
 */
class ProductApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
