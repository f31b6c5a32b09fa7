/*
 * Exercises the ad-income screen AdActivity and the screens it starts, under Robolectric, checking
 * what each shows and what lands in the backend store. Every test logs in first, opens AdActivity
 * the way the home shortcut does, taps views directly, and calls Backend.settle after each action
 * that reaches the backend before asserting. Screens started from AdActivity are opened from the
 * captured intent and handed back with returnTo, so the caller sees their result. The helper last
 * reads the newest record of a collection to check what a submission wrote.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.ShopSettingsTest.intent;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.open;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.returnTo;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.shopInfo;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.started;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.tapRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 广告创收: the income and a withdrawal, the router's settings and a new router, ad placement. */
@RunWith(RobolectricTestRunner.class)
public class AdIncomeTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** As the home shortcut opens it: MainActivity's shopInfo goes along. */
	static AdActivity openAd() {
		Intent intent = intent(AdActivity.class);
		intent.putExtra("shopInfo", shopInfo());
		return open(AdActivity.class, intent);
	}

	/**
	 * Returns the newest record of a collection. An empty collection makes get(-1) throw, so call
	 * it only after something was added.
	 */
	static JsonObject last(String collection) {
		List<JsonObject> all = Backend.server().store().list(collection);
		return all.get(all.size() - 1);
	}

	@Test
	public void incomeIsListedAndAWithdrawalWithinItIsRecorded() {
		AdActivity ad = openAd();
		// 1290.9 earned, 500 paid out before
		assertEquals("1290.9元", ad.tv_total_income.getText().toString());
		// The balance is income less payouts: 1290.9 - 500 = 790.9.
		assertEquals("790.9元", ad.tv_balance.getText().toString());
		assertEquals(10, ad.lst_ad_interest.getAdapter().getCount());
		// The first page has ten rows. Pulling up at the list end loads two more, for twelve.
		Pulls.up(ad.pullAdIncome, ad.lst_ad_interest);
		Backend.settle();
		assertEquals(12, ad.lst_ad_interest.getAdapter().getCount());

		tapRight(ad);
		Backend.settle();
		Intent sent = started(ad, CashWithdrawApplyActivity.class);
		CashWithdrawApplyActivity cash = open(CashWithdrawApplyActivity.class, sent);
		assertEquals("您于2016-02-20申请提现500元成功", cash.tv_withdraw_status.getText().toString());
		assertEquals("790.9元", cash.tv_get_cash.getText().toString());
		// The default amount is a fifth of the balance with the fraction dropped: 790.9 * 0.2 =
		// 158.18, shown as 158.
		assertEquals("158元", cash.tv_widthdraw_cash.getText().toString());
		assertEquals("工商银行文三路支行", cash.edt_bank_name.getText().toString());
		cash.edt_bank_card_num.setText("");
		tapRight(cash);
		Backend.settle();
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		// The empty card number is refused before anything is sent, so only the earlier 500
		// withdrawal is stored.
		assertEquals(1, Backend.server().store().list("withdrawals").size());
		cash.edt_bank_card_num.setText("6228480012345678901");
		cash.rb_fifty_percent.performClick();
		// Half the balance, truncated: 790.9 * 0.5 = 395.45 becomes 395.
		assertEquals("395元", cash.tv_widthdraw_cash.getText().toString());
		tapRight(cash);
		Backend.settle();
		JsonObject w = last("withdrawals");
		// The new withdrawal is stored with status W and with the amount and card typed.
		assertEquals("W", w.get("status").getAsString());
		assertEquals(395, w.get("amount").getAsInt());
		assertEquals("6228480012345678901", w.get("number").getAsString());

		returnTo(ad, sent, cash);
		tapRight(ad);
		Backend.settle();
		// With a withdrawal now on record, the same right-button tap answers with the
		// waiting-for-review toast.
		assertEquals("您的提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
	}

	/** Twenty percent of sixty million and more is sent whole, not cut at its exponent's dot. */
	@Test
	public void aWithdrawalOfMillionsSendsItsWholeAmount() {
		// Adds a 60,000,000 income, so the balance becomes 60,000,790.9.
		JsonObject income = new JsonObject();
		income.addProperty("type", "广告投放");
		income.addProperty("fee", 60000000);
		income.addProperty("date", "2016-03-13");
		income.addProperty("description", "周边商户广告投放");
		Backend.server().store().add("ad_incomes", income);
		CashWithdrawApplyActivity cash = open(CashWithdrawApplyActivity.class, intent(CashWithdrawApplyActivity.class));
		// A fifth of 60,000,790.9 is 12,000,158.18. The label shows it as 1200万, while the request
		// must carry all of 12000158.
		assertEquals("1200万元", cash.tv_widthdraw_cash.getText().toString());
		cash.edt_bank_card_num.setText("6228480012345678901");
		tapRight(cash);
		Backend.settle();
		assertEquals(12000158, last("withdrawals").get("amount").getAsInt());
	}

	@Test
	public void routerSettingsAreSavedAndAnotherRouterIsAppliedFor() {
		AdActivity ad = openAd();
		// Switching to the router tab loads the router's current settings into the form.
		ad.rb_ad_router.performClick();
		Backend.settle();
		assertEquals(View.VISIBLE, ad.sv_router.getVisibility());
		assertEquals("MQ-Free", ad.edt_router_name.getText().toString());
		assertEquals("60", ad.edt_weixin_time.getText().toString());
		assertTrue(ad.cbx_phone.isChecked());
		ad.edt_router_slogan.setText("");
		ad.img_router_ok.performClick();
		Backend.settle();
		assertEquals("请输入广告语", ShadowToast.getTextOfLatestToast());
		ad.edt_router_slogan.setText("新店开业全场九折");
		ad.edt_weixin_time.setText("90");
		// Ticking the auth-code box is what makes is_captcha_needed true below.
		ad.cbx_auth_code.performClick();
		ad.img_router_ok.performClick();
		Backend.settle();
		assertEquals("路由器设置成功", ShadowToast.getTextOfLatestToast());
		// The saved form maps to the router record: the slogan to content, the WeChat time to
		// wechat_time, and the auth-code box to is_captcha_needed.
		JsonObject router = Backend.server().store().get("router");
		assertEquals("新店开业全场九折", router.get("content").getAsString());
		assertEquals(90, router.get("wechat_time").getAsInt());
		assertTrue(router.get("is_captcha_needed").getAsBoolean());

		tapRight(ad);
		Backend.settle();
		Intent sent = started(ad, RouterApplyActivity.class);
		RouterApplyActivity apply = open(RouterApplyActivity.class, sent);
		assertEquals("王老板", apply.edt_ad_name.getText().toString());
		assertEquals("13800138000", apply.edt_ad_phone.getText().toString());
		// Seven digits are refused as a phone number, and nothing is sent.
		apply.edt_ad_phone.setText("1380013");
		tapRight(apply);
		Backend.settle();
		assertEquals("请输入有效的电话号码", ShadowToast.getTextOfLatestToast());
		apply.edt_ad_phone.setText("13900139000");
		apply.et_ad_needs.setText("二楼再装一台");
		tapRight(apply);
		Backend.settle();
		JsonObject application = last("router_applications");
		// A fresh router application is stored with status N.
		assertEquals("N", application.get("status").getAsString());
		assertEquals("二楼再装一台", application.get("description").getAsString());
		returnTo(ad, sent, apply);
		// Coming back from the application keeps the router tab showing.
		assertEquals(View.VISIBLE, ad.sv_router.getVisibility());
	}

	@Test
	public void adPlacementIsAppliedForAndShownAsApplied() {
		AdActivity ad = openAd();
		ad.rb_advertise.performClick();
		Backend.settle();
		// The ad tab first shows the application form, not the applied panel, with the shop's
		// phone filled in.
		assertEquals(View.VISIBLE, ad.llt_apply_router.getVisibility());
		assertEquals(View.GONE, ad.llt_ad_applied.getVisibility());
		assertEquals("13800138000", ad.edt_ad_phone.getText().toString());
		ad.edt_ad_name.setText("");
		ad.img_commit.performClick();
		Backend.settle();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		ad.edt_ad_name.setText("王老板");
		ad.et_ad_needs.setText("周末引流");
		ad.img_commit.performClick();
		Backend.settle();
		assertEquals("广告投放申请成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, ad.llt_ad_applied.getVisibility());
		Store store = Backend.server().store();
		assertEquals("周末引流", last("ad_applications").get("description").getAsString());
		// Exactly one ad application exists, so the refused empty-name attempt wrote nothing.
		assertEquals(1, store.list("ad_applications").size());

		// opened again, the application shows as waiting
		AdActivity again = openAd();
		// No settle is needed here: the applied panel shows as soon as the tab is chosen.
		again.rb_advertise.performClick();
		assertEquals(View.VISIBLE, again.llt_ad_applied.getVisibility());

		// the router's form, for a refused router, does not show it
		store.get("router").addProperty("is_bound", 0);
		// Marks the router unbound and its latest application as C, the state in which the router
		// tab offers the form again.
		last("router_applications").addProperty("status", "C");
		again.rb_ad_router.performClick();
		Backend.settle();
		assertEquals(View.VISIBLE, again.llt_apply_router.getVisibility());
		assertEquals(View.GONE, again.llt_ad_applied.getVisibility());
	}
}
