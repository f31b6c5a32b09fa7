// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * The home dashboard, its statistics and red dots, and the message box (/business/business/detail/home/, /statistics/…, /message/…).
 */
class HomeApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
