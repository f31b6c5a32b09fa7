/*
 * Drives the coupon hub in Robolectric against the stub backend. One test pages the coupon list,
 * flips row states with each row's swipe button and checks the promotion and history tabs. The
 * other fills in the add-coupon form, saves it, and follows the new coupon back into the list and
 * on to its detail screen. The static helpers are package-visible so other tests can reuse them,
 * and they rely on ShopSettingsTest to open screens. Every check on the store is read straight
 * from Backend.server().store(), the same records the screens change.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 优惠促销 (the home shortcut YHCX): the coupon, promotion and history tabs, and adding a coupon. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	/**
	 * Runs before each test, so both tests open their screens only after Backend.login().
	 */
	@Before
	public void setUp() {
		Backend.login();
	}

	/** The hub as the home shortcut opens it, with MainActivity's shop (hours 09:00-22:00). */
	static PreferenceActivity hub() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferenceActivity.class);
		// The shop info from ShopSettingsTest is what later gives the add form its 09:00 and 22:00
		// default use times.
		intent.putExtra("shopInfo", ShopSettingsTest.shopInfo());
		return ShopSettingsTest.open(PreferenceActivity.class, intent);
	}

	/** Opens the screen the last action started, which must be a type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric hands back the oldest started intent not yet taken. When nothing was started
		// it returns null, and the next line then throws instead of failing the assert.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return ShopSettingsTest.open(type, intent);
	}

	static View row(ListView list, int position) {
		// Asking the adapter with a null convertView builds a fresh row for any position, even one
		// scrolled off screen, so the test can read row 11 of 12.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		// The cast assumes the id names a TextView in that row; an id missing from the row throws.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row's swipe button: 停用, 启用 or 删除 by the row's state. */
	static void swipeAction(ListView list, int position, String label) {
		// One view, tv_stop, carries all three labels. Checking the label first proves the click
		// performs the action the caller named.
		View button = row(list, position).findViewById(R.id.tv_stop);
		assertEquals(label, ((TextView) button).getText().toString());
		button.performClick();
		// Settling here lets the caller read the changed store and list straight after this
		// returns.
		Backend.settle();
	}

	@Test
	public void tabsPageAndRowsAreStoppedStartedAndDeleted() {
		PreferenceActivity a = hub();
		Store store = Backend.server().store();
		// The first page holds 10 rows, and pulling up loads the rest of the seed, 12 in all.
		assertEquals(10, a.lv_list.getAdapter().getCount());
		Pulls.up(a.ptr_pull, a.lv_list);
		Backend.settle();
		assertEquals(12, a.lv_list.getAdapter().getCount());
		assertEquals("100元代金券", text(row(a.lv_list, 0), R.id.tv_name));

		// Rows run newest first: row 0 is coupon 12 and row 11 is coupon 1. Stopping coupon 12
		// sets its status from A to B, so its button then reads 启用.
		swipeAction(a.lv_list, 0, "停用");
		assertEquals("B", store.find("coupons", 12).get("status").getAsString());
		assertEquals("已停用", text(row(a.lv_list, 0), R.id.tv_usestate));
		swipeAction(a.lv_list, 0, "启用");
		assertEquals("A", store.find("coupons", 12).get("status").getAsString());
		// The last row, coupon 1, offers only 删除, and deleting it removes the record from the
		// store.
		swipeAction(a.lv_list, 11, "删除");
		assertNull(store.find("coupons", 1));
		assertEquals(10, a.lv_list.getAdapter().getCount());

		// The promotion tab lists the promotions collection in the same list view, and row 1 there
		// is promotion 2.
		a.rb_activity.performClick();
		Backend.settle();
		assertEquals(3, a.lv_list.getAdapter().getCount());
		swipeAction(a.lv_list, 1, "启用");
		assertEquals("A", store.find("promotions", 2).get("status").getAsString());

		a.rb_history.performClick();
		Backend.settle();
		// On the history tab the title bar's right-hand text is hidden.
		assertEquals(View.GONE, a.getTitlebar().getTv_right().getVisibility());
		assertEquals(2, a.lv_list.getAdapter().getCount());
		assertEquals("大伟", text(row(a.lv_list, 0), R.id.tv_name));
	}

	@Test
	public void aCouponIsAddedWithAUseTimeAndAPhotoThenListedAndShown() throws Exception {
		PreferenceActivity hub = hub();
		// The title bar's right button starts the add form; sent is kept so returnTo can later
		// hand its result back to the hub.
		hub.getTitlebar().getLl_right().performClick();
		Intent sent = shadowOf(hub).getNextStartedActivity();
		AddCouponActivity a = ShopSettingsTest.open(AddCouponActivity.class, sent);
		assertEquals("09:00", a.tv_start_time.getText().toString());
		assertEquals("22:00", a.tv_end_time.getText().toString());

		a.cb_useable.performClick();
		a.rb_daijinquan.performClick();
		a.et_daijinquan.setText("25");
		// The coupon name follows the amount typed: 25 gives "25元代金券".
		assertEquals("25元代金券", a.tv_couponname.getText().toString());
		// The count typed here is saved under the store's "amount" key (50).
		a.et_couponnum.setText("50");
		a.tv_start_time.performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((TimePicker) time.findViewById(R.id.tp_time)).setHour(10);
		((TimePicker) time.findViewById(R.id.tp_time)).setMinute(30);
		// Confirming the time dialog writes the picked 10:30 into the start field.
		time.findViewById(R.id.tv_oK).performClick();
		Backend.settle();
		assertEquals("10:30", a.tv_start_time.getText().toString());
		a.et_detail.setText("每桌限用一张");
		a.iv_picture.performClick();
		ShopSettingsTest.pickPhoto(a);

		// The size is taken before saving so the new record can be counted as one more.
		List<JsonObject> before = Backend.server().store().list("coupons");
		a.getTitlebar().getLl_right().performClick();
		// The toast is read without settling, so this check runs on the form before any request:
		// at least one use-day class must be ticked.
		assertEquals("请至少选择一类使用日期", ShadowToast.getTextOfLatestToast());
		// Ticking weekend is what saves use_date as ["W"] and shows 周末 on the detail screen.
		a.cbx_weekend.performClick();
		a.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<JsonObject> after = Backend.server().store().list("coupons");
		assertEquals(before.size() + 1, after.size());
		// The new coupon is taken to be the last record in the collection.
		JsonObject c = after.get(after.size() - 1);
		assertEquals("V", c.get("type").getAsString());
		assertEquals(50, c.get("amount").getAsInt());
		assertEquals("10:30", c.get("use_start").getAsString());
		assertEquals("[\"W\"]", c.get("use_date").toString());
		// valid_to is expected 60 days ahead: 60 × 86,400,000 ms added to now, formatted
		// yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 60L * 86400000)),
				c.get("valid_to").getAsString());
		assertTrue(c.get("image_raw").getAsString().startsWith("/media/upload/"));

		// After the form's result reaches the hub, the new coupon shows as row 0, in keeping with
		// newest-first order.
		ShopSettingsTest.returnTo(hub, sent, a);
		assertEquals("25元代金券", text(row(hub.lv_list, 0), R.id.tv_name));
		hub.lv_list.performItemClick(null, 0, 0);
		CouponDetailActivity d = next(hub, CouponDetailActivity.class);
		assertEquals("25元代金券", d.tv_name.getText().toString());
		assertEquals("代金券", d.tv_type.getText().toString());
		assertEquals("可领取", d.tv_useable.getText().toString());
		assertEquals("50", d.tv_num.getText().toString());
		assertEquals("周末", d.tv_useabledate.getText().toString());
		// The use time joins the picked start with the shop's closing time, separated by "  至  ".
		assertEquals("10:30  至  22:00", d.tv_useabletime.getText().toString());
		// The image area is shown because a photo was picked before saving.
		assertEquals(View.VISIBLE, d.llt_image.getVisibility());
	}
}
