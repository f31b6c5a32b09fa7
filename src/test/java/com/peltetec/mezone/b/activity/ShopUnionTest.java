/*
 * Exercises the shop-union hub and the screens it opens: the union deal form, the three partner
 * slots, incoming requests, the shop picker and the union traffic list. Every test runs against
 * the store seeded by Backend.login. Tests change a store record, open a screen through
 * ShopSettingsTest.open and tap its views. They then check the toasts and the "status" each shop
 * has in "union_shops". Static helpers read a slot's label, tap a slot, press a detail screen's
 * action button and search the picker. They return the Intent each tap starts, so the test opens
 * that next screen itself and hands its result back with returnTo.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.CouponTest.next;
import static com.peltetec.mezone.b.activity.CouponTest.row;
import static com.peltetec.mezone.b.activity.CouponTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 店铺联营 (the home shortcut DPLY): the union deal, the partner slots, requests, the choice of shops, traffic. */
@RunWith(RobolectricTestRunner.class)
public class ShopUnionTest {
	/**
	 * The store the app's requests read and write; a test edits it before opening a screen to
	 * decide what that screen loads.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Backend.login().store();
	}

	/**
	 * Each call builds a new hub, so its fragments load from the store as it is at that moment.
	 */
	static ShopUnionActivity hub() {
		return ShopSettingsTest.open(ShopUnionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopUnionActivity.class));
	}

	/**
	 * The tests expect S after a union is accepted, W after this shop asks, and N after a refusal
	 * or a cancel.
	 */
	private String status(String shop) {
		return store.find("union_shops", shop).get("status").getAsString();
	}

	/** The slot's shop name and state, e.g. "星光KTV 已联营", or "联营店铺三" when empty. */
	static String slot(ShopUnionActivity a, int position) {
		View row = row(a.unionShopsFragment.lst_union_shops, position);
		String state = text(row, R.id.tv_united);
		// An empty state view gives just the name, which for an empty slot is its placeholder
		// label.
		return text(row, R.id.tv_shop_name) + (state.isEmpty() ? "" : " " + state);
	}

	/** Taps a slot (a shop opens its detail, an empty one the choice of shops). */
	static Intent tapSlot(ShopUnionActivity a, int position) {
		// performItemClick with a null view goes straight to the list's item click listener; the
		// started Intent is returned without being opened.
		a.unionShopsFragment.lst_union_shops.performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** On the shop's detail, taps the action button, which must read label; it shows toast. */
	static UnionShopDetailActivity ensure(Intent sent, String label, String toast) {
		UnionShopDetailActivity d = ShopSettingsTest.open(UnionShopDetailActivity.class, sent);
		// The label shows which action the detail offers for that shop's state before it is
		// pressed.
		assertEquals(label, d.tv_ensure.getText().toString());
		d.tv_ensure.performClick();
		// Settling lets the request finish, so the toast reflects the server's reply.
		Backend.settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		return d;
	}

	@Test
	public void theUnionDealIsAddedEditedAndOnlyShownWhileShopsAreUnited() {
		// Clearing the deal and setting partner 200001 to N leaves no united shop, so the hub
		// shows the form for adding a deal.
		store.put("union_deal", null);
		store.find("union_shops", "200001").addProperty("status", "N");
		ShopUnionAddPromotionFragment f = hub().addPromotionFragment;
		// An empty form is refused before any request is made.
		f.img_ok.performClick();
		assertEquals("请填写店铺联营优惠信息", ShadowToast.getTextOfLatestToast());
		f.rb_union21.performClick();
		f.edt_union21.setText("100");
		f.edt_union22.setText("15");
		f.edt_union_detail.setText("联营店铺的顾客到店可用");
		// The title is built from the two amounts as they are typed: 100 and 15 give 满100元减15元.
		assertEquals("满100元减15元", f.tv_union_title.getText().toString());
		f.img_ok.performClick();
		Backend.settle();
		assertEquals("添加店铺优惠成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("满100元减15元", store.get("union_deal").get("name").getAsString());
		// The deal now exists, so saving the same form again edits it instead of adding one, as
		// the different toast shows.
		f.edt_union22.setText("20");
		f.img_ok.performClick();
		Backend.settle();
		assertEquals("编辑店铺优惠成功！", ShadowToast.getTextOfLatestToast());

		ShopUnionAddPromotionFragment again = hub().addPromotionFragment;
		assertEquals("20", again.edt_union22.getText().toString());
		assertEquals("满100元减20元", again.tv_union_title.getText().toString());
		// With 200001 united again, the hub shows the deal's detail instead of the form.
		store.find("union_shops", "200001").addProperty("status", "S");
		ShopPromotionDetailFragment shown = hub().promotionDetailFragment;
		assertEquals("满100元减20元", shown.tv_name.getText().toString());
		// The validity line is the stored valid_to after a fixed prefix that has two spaces.
		assertEquals("至  " + store.get("union_deal").get("valid_to").getAsString(), shown.tv_validtime.getText().toString());
	}

	@Test
	public void requestsFromOtherShopsAreRefusedOrAcceptedIntoTheFreeSlot() {
		ShopUnionActivity a = hub();
		assertEquals("星光KTV 已联营", slot(a, 0));
		assertEquals("悦容美发 已申请", slot(a, 1));
		assertEquals("联营店铺三", slot(a, 2));
		// Incoming requests are counted apart from the slots; slot 1 holds this shop's own pending
		// ask, not one of the two requests.
		assertEquals("当前有来自2家店铺的联营请求", a.unionShopsFragment.tv_union_request.getText().toString());
		a.unionShopsFragment.tv_union_request.performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		ShopUnionRequestActivity r = ShopSettingsTest.open(ShopUnionRequestActivity.class, sent);
		ListView requests = r.lst_shops_request;
		assertEquals(2, requests.getAdapter().getCount());

		// Position 1 is the second request, 晨光花店 (200004).
		requests.performItemClick(null, 1, 1);
		Intent detail = shadowOf(r).getNextStartedActivity();
		UnionShopDetailActivity d = ShopSettingsTest.open(UnionShopDetailActivity.class, detail);
		assertEquals("晨光花店", d.tv_name.getText().toString());
		assertEquals("鲜花  ", d.tv_main_category.getText().toString());
		assertEquals("接受申请", d.tv_ensure.getText().toString());
		// On this detail the title bar's right button refuses the request, while the ensure button
		// reads as accept.
		d.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("已拒绝申请", ShadowToast.getTextOfLatestToast());
		assertEquals("N", status("200004"));
		// Handing the detail's result back makes the request list drop the refused shop, which
		// leaves one.
		ShopSettingsTest.returnTo(r, detail, d);
		assertEquals(1, requests.getAdapter().getCount());

		// Accepting from the row's own button, without opening the detail, puts 动感健身 into the free
		// third slot.
		row(requests, 0).findViewById(R.id.iv_accept).performClick();
		Backend.settle();
		assertEquals("已接受申请", ShadowToast.getTextOfLatestToast());
		ShopSettingsTest.returnTo(a, sent, r);
		assertEquals("动感健身 已联营", slot(a, 2));
		// With no requests left, the request line is hidden.
		assertEquals(View.GONE, a.unionShopsFragment.tv_union_request.getVisibility());
	}

	@Test
	public void aRequestRowReusedForAShopWithADistanceShowsIt() {
		// Removing a coordinate from 200004 builds its row with the distance view hidden.
		Backend.server().store().find("union_shops", "200004").remove("coordinate_x");
		ShopUnionRequestActivity r = ShopSettingsTest.open(ShopUnionRequestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopUnionRequestActivity.class));
		ListView requests = r.lst_shops_request;
		// Position 1's row, with its distance hidden, is handed to position 0 as the view to
		// reuse, so position 0 must turn the distance back on.
		View reused = requests.getAdapter().getView(0, requests.getAdapter().getView(1, null, requests), requests);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_distance).getVisibility());
	}

	/** Searches the shops to choose from and opens the first one found. */
	static Intent find(SelectUnionShopActivity sel, String keyword, String name) {
		sel.edt_search.setText(keyword);
		sel.img_search.performClick();
		Backend.settle();
		// the recommended group stays on top, open; the one found is in the next group
		sel.explst_shops.performItemClick(null, 3, 3);
		// Group 1 holds the shop the search found; its first child is checked by name before it is
		// opened.
		assertEquals(name, text(sel.unionShopAdapter.getChildView(1, 0, false, null, sel.explst_shops), R.id.tv_shop_name));
		sel.explst_shops.performItemClick(null, 2, 0);
		return shadowOf(sel).getNextStartedActivity();
	}

	@Test
	public void shopsFoundByKeywordAreAskedUpToThreeAndAsksAndUnionsEnd() {
		ShopUnionActivity a = hub();
		// Slot 1 holds this shop's own pending request, so its detail offers to cancel it.
		Intent sent = tapSlot(a, 1);
		ShopSettingsTest.returnTo(a, sent, ensure(sent, "取消申请", "已取消申请"));
		assertEquals("N", status("200002"));
		// A cancelled slot falls back to its placeholder name.
		assertEquals("联营店铺二", slot(a, 1));

		Intent choose = tapSlot(a, 1);
		// leftShops is the number of free slots: slot 0 is united and slots 1 and 2 are empty,
		// which gives 2.
		assertEquals(2, choose.getIntExtra("leftShops", 0));
		SelectUnionShopActivity sel = ShopSettingsTest.open(SelectUnionShopActivity.class, choose);
		assertEquals("当前有7家店铺可以联营", sel.tv_union_shop_num.getText().toString());
		// groups: 推荐联营店铺, 丽人, 运动健身 (动感健身 asks to unite), ...
		sel.unionShopAdapter.getChildView(2, 0, false, null, sel.explst_shops).findViewById(R.id.img_accept).performClick();
		// Accepting the asking shop from the picker unites it and takes it off the count, which
		// drops from 7 to 6.
		Backend.settle();
		assertEquals("已接受联营请求", ShadowToast.getTextOfLatestToast());
		assertEquals("S", status("200003"));
		assertEquals("当前有6家店铺可以联营", sel.tv_union_shop_num.getText().toString());

		Intent detail = find(sel, "美甲", "丽影美甲");
		ShopSettingsTest.returnTo(sel, detail, ensure(detail, "申请联营", "已提出申请"));
		// Asking 丽影美甲 takes the last free slot, so its status becomes W.
		assertEquals("W", status("200007"));
		// One slot is united, one holds the accepted shop and one a pending ask, so all three are
		// taken. A further ask is refused with the maximum toast, and the detail stays open.
		Activity refused = ensure(find(sel, "干洗", "快洗干洗"), "申请联营", "联营店铺最多允许3个");
		assertFalse(refused.isFinishing());
		assertEquals("N", status("200008"));

		// Going back from the picker hands its result to the hub, which then shows the accepted
		// shop in slot 1 and the pending ask in slot 2.
		sel.onBackPressed();
		ShopSettingsTest.returnTo(a, choose, sel);
		assertEquals("动感健身 已联营", slot(a, 1));
		assertEquals("丽影美甲 已申请", slot(a, 2));
		// Slot 0's united shop offers to end the union, which sets its status back to N.
		sent = tapSlot(a, 0);
		ensure(sent, "取消联营", "已取消联营");
		assertEquals("N", status("200001"));
	}

	@Test
	public void aUnionDealCodeUsedAtTheCounterShowsInTheUnionTraffic() {
		UseCodeActivity code = ShopSettingsTest.open(UseCodeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UseCodeActivity.class));
		// This checks and redeems a code whose deal is a union deal, so the redemption can appear
		// in the hub's union traffic.
		CodeCheckTest.check(code, "80034567");
		CodeDetailActivity d = next(code, CodeDetailActivity.class);
		assertEquals("满100元送饮料", d.tv_name.getText().toString());
		CodeCheckTest.use(d);

		ShopUnionActivity a = hub();
		a.getTitlebar().getLl_right().performClick();
		UnionFlowActivity flow = next(a, UnionFlowActivity.class);
		// The title carries the traffic count in brackets; the first row names the customer and
		// the partner shop they came from.
		assertEquals("联营流量(2)", flow.getTitlebar().getTv_title().getText().toString());
		View first = row(flow.lv_list, 0);
		assertEquals("莉莉", text(first, R.id.tv_name));
		assertEquals("星光KTV", text(first, R.id.tv_from));
	}
}
