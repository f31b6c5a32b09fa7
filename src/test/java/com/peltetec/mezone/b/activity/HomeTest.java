/*
 * Checks the home dashboard, MainActivity, in Robolectric against the stub backend. The shop
 * header, the three tab fragments and their charts, advice lines and shortcuts are tested, along
 * with the message box's red dot. So are the open/pause switch and how it behaves after the shop
 * is fetched again, and the status texts and fill-in dialog for shops under review. Most tests
 * change the stub's "shop" record before opening the screen, and the screen shows what the stub
 * returns. Then they check the screen and, for writes, the same record again.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.BusinessInfoDetail;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The home dashboard: shop, the three tabs with charts, advice and shortcuts, red dots, the open/pause switch, the fill-in dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Settling after setup lets the dashboard's first requests answer before any check.
	 */
	private static MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.settle();
		return main;
	}

	/**
	 * Gives the y coordinate of the view's lower edge in window pixels, so views under different
	 * parents can be compared.
	 */
	private static int bottom(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1] + v.getHeight();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void homeShowsTheShopChartsAdviceShortcutsAndRedDots() {
		StubServer server = Backend.login();
		MainActivity main = open();
		assertEquals("蜜圈小馆", main.tv_name.getText().toString());
		assertEquals("营业时间：09:00-22:00", main.tv_opentime.getText().toString());

		// 运营 (the start page): orders above the industry average, members below; the advice opens 客户管理
		MainYunyingFragment yunying = (MainYunyingFragment) main.fm_yunying;
		View chart = yunying.fm_barchart.bcv_barchart;
		assertEquals("12-01", ((TextView) ((ViewGroup) chart.findViewById(R.id.ll_xbar)).getChildAt(0)).getText().toString());
		assertEquals("新增订单", text(chart, R.id.tv_mark1));
		// the bar stands on the "0" label's line and reaches its value on the axis
		ViewGroup yBar = (ViewGroup) chart.findViewById(R.id.ll_ybar);
		// The y-axis labels run from top to bottom, so the last one is "0" and the one before it
		// is the first step up.
		TextView zero = (TextView) yBar.getChildAt(yBar.getChildCount() - 1), step = (TextView) yBar.getChildAt(yBar.getChildCount() - 2);
		View bar = ((ViewGroup) chart.findViewById(R.id.ll_bars)).getChildAt(0).findViewById(R.id.v_bar1);
		assertEquals("0", zero.getText().toString());
		// The bar's foot must sit within one pixel of the zero label's lower edge.
		assertEquals(bottom(zero), bottom(bar), 1);
		// The bar height is scaled by the step's value per pixel between the two labels. With a
		// step of 10 lying 50 px above zero, a 120 px bar reads 120 × 10 / 50 = 24.
		double value = bar.getHeight() * Double.parseDouble(step.getText().toString()) / (bottom(zero) - bottom(step));
		assertEquals("the seed's 24 orders of 12-01", 24, value, 1);
		assertEquals("新增订单高于行业平均，看看生意参谋", yunying.tv_advice.getText().toString());
		// The second operations tab swaps the chart legend and the advice to new members.
		yunying.tab_rbs.get(1).performClick();
		assertEquals("新增会员", text(chart, R.id.tv_mark1));
		assertEquals("新增会员低于行业平均，做好客户管理", yunying.tv_advice.getText().toString());
		yunying.llt_advice.performClick();
		next(main, CustomManageActivity.class);
		yunying.ib_kehuguanli.performClick();
		// The customer shortcut passes the shop name on; the advice line opens the same screen.
		assertEquals("蜜圈小馆", next(main, CustomManageActivity.class).getStringExtra("shop_name"));

		// 推广: the message box's red dot, cleared when the box returns
		main.rb_tuiguang.performClick();
		// The promotion tab shows the first function page and hides the second.
		assertEquals(View.VISIBLE, main.fm_funcpage0.getVisibility());
		assertEquals(View.GONE, main.fm_funcpage1.getVisibility());
		MainTuiguangFragment tuiguang = (MainTuiguangFragment) main.fm_tuiguang;
		assertEquals("浏览量低于行业平均，完善店铺介绍能吸引更多顾客", tuiguang.tv_advice.getText().toString());
		tuiguang.llt_advice.performClick();
		next(main, ShopIntroductionActivity.class);
		assertEquals(View.VISIBLE, tuiguang.iv_xiaoxi_new.getVisibility());
		assertEquals(View.GONE, tuiguang.iv_lianying_new.getVisibility());
		tuiguang.ib_xiaoxi.performClick();
		// The message box is started for a result with CODE_XXHZ. An OK answer hides the dot and
		// clears the XXHZ flag in the stub's red_dot record.
		IntentForResult box = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MessageBoxActivity.class.getName(), box.intent.getComponent().getClassName());
		assertEquals(MainTuiguangFragment.CODE_XXHZ, box.requestCode);
		shadowOf(main).receiveResult(box.intent, Activity.RESULT_OK, null);
		Backend.settle();
		assertEquals(View.GONE, tuiguang.iv_xiaoxi_new.getVisibility());
		assertFalse(server.store().get("red_dot").get("XXHZ").getAsBoolean());

		// 天华: router connections below the average: the advice opens 广告创收
		main.rb_tianhua.performClick();
		MainTianhuaFragment tianhua = (MainTianhuaFragment) main.fm_tianhua;
		assertEquals("路由器连接数低于行业平均，开通广告创收", tianhua.tv_advice.getText().toString());
		assertEquals(View.VISIBLE, tianhua.iv_newContent0.getVisibility());
		tianhua.llt_advice.performClick();
		next(main, AdActivity.class);

		// settings (with the shop) and the QR scanner
		main.iv_settings.performClick();
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ShopSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// The shop info sent to settings carries the seed's bid, 100001.
		assertEquals("100001", ((ShopInfo) settings.intent.getSerializableExtra("shopInfo")).getBid());
		main.iv_scan.performClick();
		next(main, QrScanActivity.class);
	}

	@Test
	public void statisticsArrivingAfterATabIsPickedDrawThatTab() {
		Backend.login();
		MainActivity main = open();
		MainYunyingFragment yunying = (MainYunyingFragment) main.fm_yunying;
		MainTuiguangFragment tuiguang = (MainTuiguangFragment) main.fm_tuiguang;
		yunying.tab_rbs.get(1).performClick();
		tuiguang.tab_rbs.get(2).performClick();
		// the statistics come again, as MainActivity hands each answer over
		yunying.setYunyingStatistics(yunying.statisticsYunYing);
		tuiguang.setTuiGuangStatistics(tuiguang.statisticsTuiGuang);
		assertEquals("新增会员", text(yunying.fm_barchart.bcv_barchart, R.id.tv_mark1));
		assertEquals("新增会员低于行业平均，做好客户管理", yunying.tv_advice.getText().toString());
		assertEquals("联营流量", text(tuiguang.fm_barchart.bcv_barchart, R.id.tv_mark1));
	}

	@Test
	public void anAdviceWithAnUnknownTargetOrNoMessageOpensNothing() {
		Backend.login();
		MainActivity main = open();
		MainYunyingFragment yunying = (MainYunyingFragment) main.fm_yunying;
		MainTuiguangFragment tuiguang = (MainTuiguangFragment) main.fm_tuiguang;
		MainTianhuaFragment tianhua = (MainTianhuaFragment) main.fm_tianhua;
		// An unknown go code on every fragment's advice must open nothing and must not crash.
		yunying.statisticsYunYing.getO().getMessage().setGo("XXXX");
		yunying.llt_advice.performClick();
		tuiguang.statisticsTuiGuang.getI().getMessage().setGo("XXXX");
		tuiguang.llt_advice.performClick();
		tianhua.statisticsTianHua.getR().getMessage().setGo("XXXX");
		tianhua.llt_advice.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		// A null message must likewise be ignored on each fragment.
		yunying.statisticsYunYing.getO().setMessage(null);
		yunying.llt_advice.performClick();
		tuiguang.statisticsTuiGuang.getI().setMessage(null);
		tuiguang.llt_advice.performClick();
		tianhua.statisticsTianHua.getR().setMessage(null);
		tianhua.llt_advice.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void openPauseSwitchShowsTheStoredStateAndSendsTheFlag() {
		StubServer server = Backend.login();
		JsonObject shop = server.store().get("shop");
		shop.addProperty("is_pause", true);
		MainActivity main = open();
		// A paused shop shows the switch off and 暂停营业 in place of its hours; tapping that text
		// opens the popup holding the switch.
		assertFalse(main.tb_switcher.isChecked());
		assertEquals("暂停营业", main.tv_opentime.getText().toString());
		main.tv_opentime.performClick();
		assertTrue(main.pw.isShowing());

		// Each tap sends the flipped flag to the stub: the first opens the shop and the second
		// pauses it again.
		main.tb_switcher.performClick();
		Backend.settle();
		assertFalse(shop.get("is_pause").getAsBoolean());
		assertEquals("营业时间：09:00-22:00", main.tv_opentime.getText().toString());
		main.tb_switcher.performClick();
		Backend.settle();
		assertTrue(shop.get("is_pause").getAsBoolean());
		assertEquals("暂停营业", main.tv_status.getText().toString());
	}

	@Test
	public void theFirstTapAfterTheShopIsFetchedAgainOpensIt() {
		JsonObject shop = Backend.login().store().get("shop");
		shop.addProperty("is_pause", true);
		MainActivity main = open();
		main.iv_logo.performClick();
		// Tapping the logo starts a screen for a result; answering with 2001 makes the dashboard
		// fetch the shop again.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 2001, null);
		Backend.settle();
		main.tb_switcher.performClick();
		Backend.settle();
		assertFalse(shop.get("is_pause").getAsBoolean());
	}

	@Test
	public void aShopFetchedOpenAgainSendsNoSwitchRequest() {
		JsonObject shop = Backend.login().store().get("shop");
		shop.addProperty("is_pause", true);
		MainActivity main = open();
		// opened again elsewhere, and under review, so that a switch request would be refused
		shop.addProperty("is_pause", false);
		// Status V is a shop under review. A switch request would be refused and leave a toast, so
		// the null toast proves no request went out.
		shop.addProperty("status", "V");
		main.iv_logo.performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 2001, null);
		Backend.settle();
		// The refetched shop is open, so the switch shows checked without the test touching it.
		assertTrue(main.tb_switcher.isChecked());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hoursAcrossMidnightShowTheShopOpenBeforeTheirEnd() {
		// open all day but the minute after the next one, the closing time coming first
		java.time.LocalTime now = java.time.LocalTime.now();
		JsonObject shop = Backend.login().store().get("shop");
		// %tR gives 24-hour HH:MM. At 10:00 the shop opens at 10:03 and closes at 10:02, so 10:00
		// falls inside hours that cross midnight.
		shop.addProperty("opening_time", String.format("%tR", now.plusMinutes(3)));
		shop.addProperty("closing_time", String.format("%tR", now.plusMinutes(2)));
		assertEquals("正在营业中", open().tv_status.getText().toString());
	}

	@Test
	public void aRejectedShopGetsTheFillInDialogWhichOpensFillInfo() {
		StubServer server = Backend.login();
		JsonObject shop = server.store().get("shop");
		shop.addProperty("status", "R");
		shop.addProperty("notice", "营业执照照片不清晰，请重新上传");
		MainActivity main = open();
		// Status R shows 审核未通过, and the shop's notice replaces the operations advice.
		assertEquals("审核未通过", main.tv_opentime.getText().toString());
		assertEquals("营业执照照片不清晰，请重新上传", ((MainYunyingFragment) main.fm_yunying).tv_advice.getText().toString());

		// While rejected, the scan button opens the fill-in dialog instead of the scanner.
		main.iv_scan.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		View dialog = main.fillInfoDialog.getDialog().getWindow().getDecorView();
		assertEquals("营业执照照片不清晰，请重新上传", text(dialog, R.id.tv_message));
		dialog.findViewById(R.id.tv_ensure).performClick();
		IntentForResult fill = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FillInfoActivity.class.getName(), fill.intent.getComponent().getClassName());
		// The form is opened in mode 2002 and carries the shop's business info.
		assertEquals(2002, fill.intent.getIntExtra("mode", 0));
		assertEquals("蜜圈小馆", ((BusinessInfoDetail) fill.intent.getSerializableExtra("bussinessInfo")).getName());

		// sent again with a new contact only, the shop keeps its region
		FillInfoActivity form = ShopSettingsTest.open(FillInfoActivity.class, fill.intent);
		form.et_connector.setText("李老板");
		ShopSettingsTest.tapRight(form);
		// The save is awaited until the form finishes, and only then is the stub's record read.
		ShopSettingsTest.until(form::isFinishing);
		assertEquals("李老板", server.store().get("shop").get("contact").getAsString());
		assertEquals("杭州 西湖区", server.store().get("shop").get("region").getAsString());
	}

	@Test
	public void reviewStatesShowTheirTextAndAShopUnderReviewIsOnlyToldToWait() {
		StubServer server = Backend.login();
		// Each pair is a shop status and the text shown in place of the hours; the dashboard is
		// opened again for each one.
		String[][] states = { { "W", "等待审核" }, { "N", "待完善资料" }, { "V", "正在审核" } };
		MainActivity main = null;
		for (String[] state : states) {
			server.store().get("shop").addProperty("status", state[0]);
			main = open();
			assertEquals(state[1], main.tv_opentime.getText().toString());
		}
		// After the loop the shop is under review (V). Scanning only toasts: no dialog is built
		// and no screen starts.
		main.iv_scan.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的店铺资料已提交审核，请耐心等待", ShadowToast.getTextOfLatestToast());
		assertNull(main.fillInfoDialog);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
