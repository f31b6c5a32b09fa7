/*
 * Walks the wholesale flow under Robolectric against the backend store. It covers the catalogue
 * with its ad pager and paging, and a product's detail where an amount goes into the cart. It also
 * covers the cart screen that edits, deletes and submits lines, and the order history. Tests open
 * each screen from the Intent the previous one started. After taps that send requests, they call
 * Backend.settle before checking toasts, adapters and the store's "wholesale_cart" and
 * "wholesale_orders" lists.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.ShopSettingsTest.intent;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.open;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.started;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.tapRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.WholesaleGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 货源批发: the catalogue, a product into the cart, the cart sent as an order, the order history. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger on a NumberEditor's "+" (or any view): down and up. */
	static void tap(View v) {
		// A down and up pair is dispatched rather than performClick, so the view's touch handling
		// runs. The looper is then idled so anything the handlers posted runs before the caller
		// reads.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's row at an adapter position (after any header), as the list would draw it. */
	static View row(ListView list, int position) {
		// A new row is built from the adapter instead of reading the list's children, so it works
		// whether or not the list has laid out. Header views shift list positions, hence the
		// header count is added.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/** Opens the list's "我的" popup and taps one of its entries. */
	static Intent fromMyMenu(WholesaleGoodsListActivity list, int entry, Class<? extends android.app.Activity> next) {
		// The right title button opens the popup, and pickView holds its entries.
		tapRight(list);
		list.pickView.findViewById(entry).performClick();
		return started(list, next);
	}

	@Test
	public void aProductGoesIntoTheCartWhichIsOrderedAndShowsInTheHistory() {
		WholesaleGoodsListActivity list = open(WholesaleGoodsListActivity.class, intent(WholesaleGoodsListActivity.class));
		ViewPager ads = (ViewPager) ((ViewGroup) list.pv_playview.getChildAt(0)).getChildAt(0);
		// The ad pager sits two levels inside the play view.
		assertEquals(2, ads.getAdapter().getCount());
		assertEquals(10, list.adapter.getCount());
		// A pull up loads the next page: the first page has 10 items, and the second adds 2.
		Pulls.up(list.ptr_pull, list.lv_list);
		Backend.settle();
		assertEquals(12, list.adapter.getCount());
		View first = row(list.lv_list, 0);
		assertEquals("起批量1 - 9箱", text(first, R.id.tv_wholesale_condition1));
		// List position 1 is adapter item 0, one past the list's header.
		list.lv_list.performItemClick(first, 1, 1);

		// the product: 10 boxes take the second tier
		WholesaleGoodsDetailActivity detail = open(WholesaleGoodsDetailActivity.class, started(list, WholesaleGoodsDetailActivity.class));
		assertEquals("10 - 49箱", detail.tv_condition2.getText().toString());
		View plus = detail.ne_number.findViewById(R.id.iv_add);
		// Nine taps take the amount to 10, the start of the second tier, 10 - 49.
		for (int i = 0; i < 9; i++) {
			tap(plus);
		}
		detail.tv_addtoorder.performClick();
		Backend.settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());

		// the cart: 5 noodles at 36 (from the seed) and 10 water at 28
		WholesalePreOrderActivity cart = open(WholesalePreOrderActivity.class, fromMyMenu(list, R.id.tv_order, WholesalePreOrderActivity.class));
		assertEquals("王老板", cart.et_name.getText().toString());
		assertEquals(2, cart.adapter.getCount());
		View noodles = row(cart.lv_list, 0);
		View water = row(cart.lv_list, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// 460 = 5 × 36 + 10 × 28 = 180 + 280.
		assertEquals("460元", cart.tv_price.getText().toString());
		((TextView) water.findViewById(R.id.et_remark)).setText("放门口");
		// One more water makes 11 × 28 = 308, and the row's amount updates at once.
		tap(water.findViewById(R.id.iv_add));
		assertEquals("308元", text(water, R.id.tv_amount));
		noodles.findViewById(R.id.iv_delete).performClick();
		Backend.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cart.adapter.getCount());
		// With the noodle line deleted, the total is the water line alone, 308.
		assertEquals("308元", cart.tv_price.getText().toString());
		assertEquals(1, Backend.server().store().list("wholesale_cart").size());
		cart.et_address.setText("");
		tapRight(cart);
		// An empty address is refused before any request, so no settle is needed.
		assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
		cart.et_address.setText("浙江省杭州市西湖区文三路100号后门");
		tapRight(cart);
		Backend.settle();
		assertEquals("提交订单成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(cart.isFinishing());
		// Submitting empties the server cart and adds the order last in wholesale_orders.
		assertEquals(0, Backend.server().store().list("wholesale_cart").size());
		List<JsonObject> orders = Backend.server().store().list("wholesale_orders");
		JsonObject order = orders.get(orders.size() - 1);
		assertEquals(308, order.get("total_price").getAsInt());
		String sn = order.get("sn").getAsString();

		// the history tab, newest first, and the order's page
		Intent toMine = fromMyMenu(list, R.id.tv_orderhistory, MyConsultantAtivity.class);
		MyConsultantAtivity mine = open(MyConsultantAtivity.class, toMine);
		assertTrue(mine.rb_order.isChecked());
		assertEquals(View.VISIBLE, mine.fl_historical_order.getVisibility());
		ListView history = mine.orderFragment.lv_list;
		// The history holds two orders, with the newest in row 0.
		assertEquals(2, history.getAdapter().getCount());
		View newest = row(history, 0);
		assertEquals(sn, text(newest, R.id.tv_order_num));
		assertEquals("308元", text(newest, R.id.tv_total_price));
		history.performItemClick(newest, 0, 0);
		WholesalePreOrderActivity past = open(WholesalePreOrderActivity.class, started(mine, WholesalePreOrderActivity.class));
		// The cart screen opened from history serves as the order's page, showing its number, the
		// saved remark and 11 items.
		assertEquals("订单详情", past.getTitlebar().getTv_title().getText().toString());
		assertEquals(sn, past.tv_orderid.getText().toString());
		View line = row(past.lv_list, 0);
		assertEquals("放门口", text(line, R.id.et_remark));
		assertEquals("11件", text(line, R.id.tv_number));
	}

	@Test
	public void reusedRowsShowTheirOwnTiersAndRemarks() {
		WholesaleGoodsListActivity list = open(WholesaleGoodsListActivity.class, intent(WholesaleGoodsListActivity.class));
		// Row 0's view is reused for item 1, which must show an empty third tier rather than what
		// item 0 left in it.
		View reused = list.adapter.getView(1, row(list.lv_list, 0), list.lv_list);
		assertEquals("", text(reused, R.id.tv_wholesale_condition3));

		JsonObject line = new JsonObject();
		line.addProperty("wholesale", 1);
		line.addProperty("amount", 10);
		// A second line for product 1 gives the cart two rows.
		Backend.server().store().add("wholesale_cart", line);
		WholesalePreOrderActivity cart = open(WholesalePreOrderActivity.class, intent(WholesalePreOrderActivity.class).putExtra("omode", 1001));
		View first = cart.adapter.getView(0, null, cart.lv_list);
		((TextView) first.findViewById(R.id.et_remark)).setText("放门口");
		// Reusing the first row's view for item 1 must not carry its remark over, and each typed
		// remark must land in its own item's desc.
		View second = cart.adapter.getView(1, first, cart.lv_list);
		assertEquals("", text(second, R.id.et_remark));
		((TextView) second.findViewById(R.id.et_remark)).setText("下午送");
		assertEquals("放门口", ((WholesaleGoods) cart.adapter.getItem(0)).getDesc());
		assertEquals("下午送", ((WholesaleGoods) cart.adapter.getItem(1)).getDesc());
	}

	@Test
	public void twoCartLinesDeletedBeforeTheFirstReplyBothGo() {
		JsonObject line = new JsonObject();
		line.addProperty("wholesale", 1);
		line.addProperty("amount", 10);
		Backend.server().store().add("wholesale_cart", line);
		WholesalePreOrderActivity cart = open(WholesalePreOrderActivity.class, intent(WholesalePreOrderActivity.class).putExtra("omode", 1001));
		View first = row(cart.lv_list, 0);
		View second = row(cart.lv_list, 1);
		first.findViewById(R.id.iv_delete).performClick();
		// Both deletes are tapped before any settle, so two requests are pending at once; both
		// lines must leave the adapter and the store.
		second.findViewById(R.id.iv_delete).performClick();
		Backend.settle();
		assertEquals(0, cart.adapter.getCount());
		assertEquals(0, Backend.server().store().list("wholesale_cart").size());
	}

	@Test
	public void aProductScreenWithoutGoodsClosesAndFetchedTiersEnableTheAmount() {
		// Without a goods extra, the detail screen finishes at once.
		assertTrue(open(WholesaleGoodsDetailActivity.class, intent(WholesaleGoodsDetailActivity.class)).isFinishing());
		WholesaleGoods goods = new WholesaleGoods();
		goods.setId("1");
		goods.setRetail_price("2.00");
		// The goods carry only an id and a retail price, so the screen fetches the tiers itself,
		// which then fill the second tier and enable the plus button.
		WholesaleGoodsDetailActivity detail = open(WholesaleGoodsDetailActivity.class, intent(WholesaleGoodsDetailActivity.class).putExtra("goods", goods));
		assertEquals("10 - 49箱", detail.tv_condition2.getText().toString());
		assertTrue(detail.ne_number.findViewById(R.id.iv_add).isEnabled());
	}
}
