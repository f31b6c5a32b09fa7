/*
 * Adds a store promotion from the preference hub's activity tab, edits it, and reads it back in
 * the hub list and on the detail screen, with a login before the test. The screen helpers come
 * from CouponTest and ShopSettingsTest. The hub comes from CouponTest.hub(), each screen is built
 * from the intent the previous one started, and returnTo() delivers the add screen's result to the
 * hub. Every save is followed by Backend.settle() before the store is checked.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.CouponTest.next;
import static com.peltetec.mezone.b.activity.CouponTest.row;
import static com.peltetec.mezone.b.activity.CouponTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The promotion tab of 优惠促销: adding a promotion (a voucher back), editing it, its detail. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	@Test
	public void aPromotionGivingAVoucherIsAddedThenEditedAndShown() {
		PreferenceActivity hub = CouponTest.hub();
		hub.rb_activity.performClick();
		Backend.settle();
		hub.getTitlebar().getLl_right().performClick();
		Intent sent = shadowOf(hub).getNextStartedActivity();
		AddSalesPromotionActivity a = ShopSettingsTest.open(AddSalesPromotionActivity.class, sent);
		Store store = Backend.server().store();
		// The new record is later looked up by id count + 1, one past the number of promotions
		// counted here.
		int count = store.list("promotions").size();

		a.rb_promotion31.performClick();
		a.edt_promotion31.setText("150");
		a.edt_promotion_detail.setText("周末全天有效");
		// Saving with an amount and a detail but no voucher is refused with a toast.
		a.getTitlebar().getLl_right().performClick();
		assertEquals("请选择一张代金券", ShadowToast.getTextOfLatestToast());
		a.tv_promotion_voucher.performClick();
		ListView vouchers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst_voucher);
		assertEquals(5, vouchers.getAdapter().getCount());
		assertEquals("20元代金券", text(row(vouchers, 4), R.id.tv_voucher));
		// Position 4 of the 5 vouchers is the 20元 one with store id "3". With threshold 150, the
		// title becomes 满150元，返20元代金券.
		vouchers.performItemClick(null, 4, 4);
		assertEquals("满150元，返20元代金券", a.tv_promotion_title.getText().toString());
		a.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(count + 1, store.list("promotions").size());
		JsonObject p = store.find("promotions", count + 1);
		assertEquals("3", p.getAsJsonObject("rule").getAsJsonObject("coupon").get("id").getAsString());

		// edit mode: no screen starts it; it takes the record under "coupon" as the class reads it
		PreferenceCoupon edited = new PreferenceCoupon();
		// Only the stored record's id and name are copied into the bean passed under "coupon".
		edited.setId(p.get("id").getAsString());
		edited.setName(p.get("name").getAsString());
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddSalesPromotionActivity.class)
				.putExtra("mode", AddSalesPromotionActivity.MODE_EDIT).putExtra("coupon", edited);
		AddSalesPromotionActivity e = ShopSettingsTest.open(AddSalesPromotionActivity.class, edit);
		assertEquals("编辑促销活动", e.getTitlebar().getTv_title().getText().toString());
		assertEquals("满150元，返20元代金券", e.tv_promotion_title.getText().toString());
		// Switching to rb_promotion21 with 200 and 30 turns the rule into a money-off one, stored
		// with type_p "M" and later shown as 满200元，减30元.
		e.rb_promotion21.performClick();
		e.edt_promotion21.setText("200");
		e.edt_promotion22.setText("30");
		e.edt_promotion_detail.setText("周末全天有效");
		e.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("M", p.getAsJsonObject("rule").get("type_p").getAsString());

		// The add screen's result goes back to the hub through the intent it was started with;
		// after that, row 0 of the hub list shows the edited promotion.
		ShopSettingsTest.returnTo(hub, sent, a);
		assertEquals("满200元，减30元", text(row(hub.lv_list, 0), R.id.tv_name));
		hub.lv_list.performItemClick(null, 0, 0);
		PromotionDetailActivity d = next(hub, PromotionDetailActivity.class);
		assertEquals("满200元，减30元", d.tv_name.getText().toString());
		assertEquals("满200元，减30元", d.tv_detail.getText().toString());
		// The type text keeps its two trailing spaces, and the assertion compares it exactly.
		assertEquals("店铺促销  ", d.tv_type.getText().toString());
	}
}
