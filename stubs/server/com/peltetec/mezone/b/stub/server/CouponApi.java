// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

/**
 * Coupons, promotions and the shop union (/coupon/…, /alliance/…).
 */
class CouponApi implements Api {
	@Override
	public void register(StubServer server) {
	}
}
