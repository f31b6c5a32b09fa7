// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * The business advisor and data services (/adviser/…, /statistics/statistics/data/base/, /statistics/pro/…).
 */
class AdviserApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
