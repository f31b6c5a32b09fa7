// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * Ad income, router, withdrawal, wholesale and the partner shop (/income/…, /router/…, /advertisement/…, /wholesale/…, /phicomm/…).
 */
class IncomeApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
