/*
 * Runs the order centre and the order detail screen against the shop_orders entries in the backend
 * store. Filters are driven through popup menus by pick, rows are read by building adapter views
 * with rowText, and detail screens are built from the list's for-result intent by detail. The main
 * test accepts a reservation and shows that a second detail screen built from the same intent can
 * no longer refuse it. It then refuses a takeaway with a reason. The others make order 1
 * unloadable by removing its age_days field, and show a reservation with no items.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order centre: filtered and paged; a reservation accepted, a takeaway refused, the new status in the list. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** Opens one of the filter menus and picks an entry. */
	private static void pick(View menu, int entry) {
		// The tap shows a popup, and the entry is looked up in the application's latest popup
		// window, so each pick opens its menu first.
		menu.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		Backend.settle();
	}

	private static String rowText(OrderCenterActivity a, int position, int id) {
		// Built with a null convertView, so a fresh row is made for any position, on screen or
		// not.
		View row = a.lstOrder.getAdapter().getView(position, null, a.lstOrder);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static OrderDetailActivity detail(ShadowActivity.IntentForResult open) {
		// Each call builds a new screen from the given intent, so two calls give two separate
		// screens of one order, as the stale check needs.
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, open.intent).setup().get();
		Backend.settle();
		return d;
	}

	private static JsonObject order(String id) {
		return Backend.server().store().find("shop_orders", id);
	}

	@Test
	public void filterPageAcceptAndRefuse() {
		OrderCenterActivity a = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		Backend.settle();
		assertEquals(10, a.lstOrder.getAdapter().getCount());
		assertEquals("待处理", rowText(a, 0, R.id.tv_order_status));
		assertEquals("李女士", rowText(a, 0, R.id.tv_contact));
		// The goods cell is the name, two spaces and the portion count in brackets.
		assertEquals("龙井虾仁  (1份)", rowText(a, 1, R.id.tv_goods));
		Pulls.up(a.pullOrderLst, a.lstOrder);
		Backend.settle();
		assertEquals(12, a.lstOrder.getAdapter().getCount());

		// Filters combine: the one-week date entry and then the tv_deal2 status entry leave one
		// order.
		pick(a.lltDate, R.id.tv_one_week);
		pick(a.btnDeal, R.id.tv_deal2);
		assertEquals(1, a.lstOrder.getAdapter().getCount());
		assertEquals("配送中", rowText(a, 0, R.id.tv_order_status));
		// After the type pick the status button reads 待处理 and 6 reservations show.
		pick(a.btnAll, R.id.tv_preorder);
		assertEquals("待处理", a.btnDeal.getText().toString());
		assertEquals(6, a.lstOrder.getAdapter().getCount());

		// a reservation accepted through the dialog; a second screen of it left open can't refuse it any more
		a.lstOrder.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		// Row 0 is order 12, passed as the order_id extra.
		assertEquals("12", open.intent.getStringExtra("order_id"));
		OrderDetailActivity d = detail(open);
		OrderDetailActivity stale = detail(open);
		assertEquals("预订详情", d.getTitlebar().getTv_title().getText().toString());
		assertEquals("待处理", d.tvOrderState.getText().toString());
		assertEquals("拒绝订单", d.getTitlebar().getTv_right().getText().toString());
		d.btnAccept.performClick();
		// Accepting and refusing both go through a dialog, and its tv_oK button is clicked before
		// settling.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_oK).performClick();
		Backend.settle();
		assertEquals("接受预订成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
		// The accepted order holds status A; the stale screen's refusal fails and leaves it A.
		assertEquals("A", order("12").get("status").getAsString());
		stale.getTitlebar().getLl_right().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_oK).performClick();
		Backend.settle();
		assertEquals("拒绝预订失败", ShadowToast.getTextOfLatestToast());
		assertEquals("A", order("12").get("status").getAsString());

		// With the result back the list reloads under its filters: 6 pending reservations less the
		// accepted one gives 5, and under tv_deal6 order 12 shows as number 2015100012 with status
		// 已接受.
		shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, null);
		Backend.settle();
		assertEquals(5, a.lstOrder.getAdapter().getCount());
		pick(a.btnDeal, R.id.tv_deal6);
		assertEquals("2015100012", rowText(a, 0, R.id.tv_order_number));
		assertEquals("已接受", rowText(a, 0, R.id.tv_order_status));

		// a takeaway refused with a reason typed in
		pick(a.btnAll, R.id.tv_out_sell);
		a.lstOrder.performItemClick(null, 0, 0);
		d = detail(shadowOf(a).getNextStartedActivityForResult());
		assertEquals("外卖详情", d.getTitlebar().getTv_title().getText().toString());
		d.getTitlebar().getLl_right().performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("今天食材不足");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_oK).performClick();
		Backend.settle();
		assertEquals("拒绝订单成功", ShadowToast.getTextOfLatestToast());
		// Order 11 ends with status D and the typed text in deny_reason.
		assertEquals("D", order("11").get("status").getAsString());
		assertEquals("今天食材不足", order("11").get("deny_reason").getAsString());
	}

	@Test
	public void failedLoadsEndTheirPullAndNothingIsAddedBeforeAFirstPage() {
		// The JsonObject from find is changed in place, and later loads see the change, so
		// removing age_days makes order 1 fail to load until it is put back.
		JsonObject broken = order("1");
		JsonElement age = broken.remove("age_days");
		OrderCenterActivity a = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		Backend.settle();
		// Restored only after the first load has failed, so the list starts empty; the pull-up
		// that follows still adds nothing and must end its loading state.
		broken.add("age_days", age);
		Pulls.up(a.pullOrderLst, a.lstOrder);
		Backend.settle();
		assertFalse(a.pullOrderLst.isLoading());
		assertEquals(0, a.lstOrder.getAdapter().getCount());

		// A failed pull-down must end refreshing too; once age_days is back, a second pull-down
		// loads the first 10.
		broken.remove("age_days");
		Pulls.down(a.pullOrderLst, a.lstOrder);
		Backend.settle();
		assertFalse(a.pullOrderLst.isRefreshing());
		broken.add("age_days", age);
		Pulls.down(a.pullOrderLst, a.lstOrder);
		Backend.settle();
		assertEquals(10, a.lstOrder.getAdapter().getCount());
		// Broken again, the pull-up for the next page fails and must end loading.
		broken.remove("age_days");
		Pulls.up(a.pullOrderLst, a.lstOrder);
		Backend.settle();
		assertFalse(a.pullOrderLst.isLoading());
	}

	@Test
	public void aReservationWithoutAnItemListShowsNoGoods() {
		// Order 4's items are removed before the screen loads; opened directly with type R, the
		// detail still shows the contact but hides the goods section.
		order("4").remove("items");
		Intent open = new Intent().putExtra("order_id", "4").putExtra("type", "R");
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		Backend.settle();
		assertEquals("李女士", d.tvReaervationName.getText().toString());
		assertEquals(View.GONE, d.lltGoods.getVisibility());
	}
}
