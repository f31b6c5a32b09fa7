/*
 * Drives the booking-rule and delivery-rule screens under Robolectric against the local Backend.
 * It checks the validation toasts, what each save writes into the store, and that reopening a
 * screen reads the saved values back. Each test opens a screen through ShopSettingsTest's helpers,
 * edits its views and taps the title bar's right button. It then waits until the activity finishes
 * and inspects the store's "bookrule" or "deliveryrule" object.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.ShopSettingsTest.intent;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.open;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.pickTime;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.tapRight;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.until;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The booking and delivery rules, as the product list's rules popup opens them. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
	/**
	 * Both screens load and save through the backend, so a session must exist before each test
	 * opens one.
	 */
	@Before
	public void setUp() {
		Backend.login();
	}

	/** Booking turned on needs its rule text; the times default to the business hours and are kept. */
	@Test
	public void savesTheBookingRule() {
		BookRuleActivity book = open(BookRuleActivity.class, intent(BookRuleActivity.class));
		// The times fill in only after the screen's load settles, so the start time is polled and
		// the end time is read once the start has arrived.
		until(() -> "09:00".equals(book.tv_book_time_start.getText().toString()));
		assertEquals("22:00", book.tv_book_time_end.getText().toString());
		assertTrue(!book.cb_isbook.isChecked());

		// Checking the box with no rule text makes the save stop at the rule-text toast instead of
		// finishing.
		book.cb_isbook.performClick();
		tapRight(book);
		untilToast("请输入预订规则");
		book.et_content.setText("请提前一天预订");
		// Times go through the row's dialog as a user would set them; 13:30 checks that a nonzero
		// minute survives the round trip.
		pickTime(book.tv_book_time_start, 11, 0);
		pickTime(book.tv_book_time_end, 13, 30);
		tapRight(book);
		// A finished activity means the save request came back, so only then is the store read.
		until(book::isFinishing);
		JsonObject rule = Backend.server().store().get("bookrule");
		assertTrue(rule.get("is_active").getAsBoolean());
		assertEquals("11:00", rule.get("opening_time").getAsString());

		// A fresh activity proves the values come from the stored rule and not from the first
		// screen's views.
		BookRuleActivity again = open(BookRuleActivity.class, intent(BookRuleActivity.class));
		until(() -> "11:00".equals(again.tv_book_time_start.getText().toString()));
		assertEquals("13:30", again.tv_book_time_end.getText().toString());
		assertEquals("请提前一天预订", again.et_content.getText().toString());
		assertTrue(again.cb_isbook.isChecked());
	}

	/** A fee must be given for paid delivery; fee and minimum order are kept; a fee of 0 is saved as free. */
	@Test
	public void savesTheDeliveryRule() {
		DeliverRuleActivity deliver = open(DeliverRuleActivity.class, intent(DeliverRuleActivity.class));
		// A base price of 0 in the field shows the screen has loaded its current rule.
		until(() -> "0".equals(deliver.et_deliver_base_price.getText().toString()));
		// Delivery turned on with the third type is the paid choice, and the first save is tried
		// without a fee.
		deliver.cb_isdeliver.performClick();
		deliver.rb_delivertype3.performClick();
		deliver.et_deliver_base_price.setText("20");
		deliver.et_content.setText("3公里内30分钟送达");
		tapRight(deliver);
		untilToast("请输入配送费");
		deliver.et_deliver_fee.setText("5");
		tapRight(deliver);
		until(deliver::isFinishing);
		JsonObject rule = Backend.server().store().get("deliveryrule");
		// That paid choice is stored as type X, with amounts in two decimals: 5 becomes 5.00 and
		// 20 becomes 20.00.
		assertEquals("X", rule.get("type").getAsString());
		assertEquals("5.00", rule.get("price").getAsString());
		assertEquals("20.00", rule.get("base_price").getAsString());

		DeliverRuleActivity again = open(DeliverRuleActivity.class, intent(DeliverRuleActivity.class));
		// On reopening, the stored 5.00 shows as 5, so the wait compares against the short form.
		until(() -> "5".equals(again.et_deliver_fee.getText().toString()));
		assertTrue(again.cb_isdeliver.isChecked() && again.rb_delivertype3.isChecked());
		assertEquals("20", again.et_deliver_base_price.getText().toString());
		// With the same type still checked, a fee of 0 is saved as type F rather than as a paid
		// type with a zero price.
		again.et_deliver_fee.setText("0");
		tapRight(again);
		until(again::isFinishing);
		assertEquals("F", Backend.server().store().get("deliveryrule").get("type").getAsString());
	}
}
