/*
 * Exercises the basic information screen and the review application screen, with the pickers they
 * open for categories, map point, address and areas, and industry. Screens are chained through the
 * ShopSettingsTest helpers. A tap starts a picker, started() takes its intent, open() builds it,
 * tapRight() confirms, and returnTo() hands the result back. Waits use until() and untilToast()
 * rather than fixed settles. The tests end by checking the stub server's shop record, the screen's
 * result or a shown text.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.ShopSettingsTest.intent;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.open;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.pickPhoto;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.returnTo;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.shopInfo;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.started;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.tapRight;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.until;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.BusinessInfoDetail;
import com.peltetec.mezone.b.bean.City;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shop information: the basic information with its categories and map point, and the review
 * application with its address, area, industry and category pickers and the licence photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** A tap of the view at (x, y), as a finger gives it. */
	private static void tap(View view, float x, float y) {
		// Both events share the down time and the point, and the up comes 50 ms later, so the view
		// gets one short press at (x, y).
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int count(ListView list) {
		// Reads 0 while no adapter is set yet, so until() can poll a list before its data arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Shown from the store; an empty contact is refused; categories, map point and contact are saved. */
	@Test
	public void editsTheBasicInformation() {
		Intent intent = intent(ShopSettingsActivity.class);
		intent.putExtra("shopInfo", shopInfo());
		ShopSettingsActivity settings = open(ShopSettingsActivity.class, intent);
		settings.ll_baseinfo.performClick();
		BasicInformationActivity info = open(BasicInformationActivity.class, started(settings, BasicInformationActivity.class));
		// The wait ends once the industry text shows; list texts such as area and main category
		// end with two spaces after each entry.
		until(() -> "美食".equals(info.tv_business_industry.getText().toString()));
		assertEquals("文三路  ", info.tv_business_area.getText().toString());
		assertEquals("杭帮菜  ", info.tv_business_main.getText().toString());
		assertEquals("已标注", info.tv_mark.getText().toString());
		assertEquals("王老板", info.edt_contact.getText().toString());

		info.llt_category.performClick();
		Intent sent = started(info, SelectCategoryActivity.class);
		SelectCategoryActivity categories = open(SelectCategoryActivity.class, sent);
		until(() -> count(categories.lv_industry) == 2);
		// Position 1 adds 火锅 to the existing 杭帮菜, giving "杭帮菜  火锅  " on screen and store
		// categories [1,2].
		categories.lv_industry.performItemClick(null, 1, 1);
		tapRight(categories);
		returnTo(info, sent, categories);
		assertEquals("杭帮菜  火锅  ", info.tv_business_main.getText().toString());

		info.llt_map.performClick();
		sent = started(info, MapActivity.class);
		MapActivity map = open(MapActivity.class, sent);
		View mapView = map.findViewById(R.id.mapview);
		// The tap lands 80 px right of the map's centre, a purely horizontal offset. Only
		// coordinate_y is expected to leave 120.1327, while coordinate_x stays within 0.001 of
		// 30.2775.
		tap(mapView, mapView.getWidth() / 2f + 80, mapView.getHeight() / 2f);
		tapRight(map);
		returnTo(info, sent, map);

		// An empty contact blocks saving with a toast; with a contact given, the screen finishes.
		info.edt_contact.setText("");
		tapRight(info);
		untilToast("请输入联系人");
		info.edt_contact.setText("李老板");
		info.edt_phone2.setText("0571-88886666");
		tapRight(info);
		until(info::isFinishing);
		JsonObject shop = Backend.server().store().get("shop");
		assertEquals("李老板", shop.get("contact").getAsString());
		assertEquals("0571-88886666", shop.get("phone2").getAsString());
		assertEquals("[1,2]", shop.get("categories").toString());
		assertNotEquals("120.1327", shop.get("coordinate_y").getAsString());
		assertEquals(30.2775, Double.parseDouble(shop.get("coordinate_x").getAsString()), 0.001);
	}

	/** Confirmed before a tap on the map or a fix of the phone, the map closes and returns no point. */
	@Test
	public void theMapConfirmedBeforeAnyPointReturnsNone() {
		// create() alone is enough here: confirming with no tap and no phone location finishes the
		// screen with RESULT_CANCELED.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent(MapActivity.class)).create().get();
		tapRight(map);
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
	}

	/** An application edited without a saved region shows its address. */
	@Test
	public void anApplicationWithoutARegionIsEditedFromItsAddress() {
		BusinessInfoDetail info = new BusinessInfoDetail();
		info.setAddress("文三路100号");
		// Only the address is set on the bean, so tv_location shows it.
		Intent edit = intent(FillInfoActivity.class).putExtra("mode", FillInfoActivity.MODE_EDIT).putExtra("bussinessInfo", info);
		assertEquals("文三路100号", open(FillInfoActivity.class, edit).tv_location.getText().toString());
	}

	/**
	 * A refused shop fills in its application: address and business areas (located city, hot
	 * cities, side bar), industry, categories, contact and licence; it then waits for review.
	 */
	@Test
	public void submitsTheReviewApplication() throws Exception {
		// Setting status R in the store before opening gives the refused shop state, which the
		// save later changes to W.
		Backend.server().store().get("shop").addProperty("status", "R");
		FillInfoActivity fill = open(FillInfoActivity.class, intent(FillInfoActivity.class));
		fill.et_name.setText("蜜圈新店");
		tapRight(fill);
		// A name alone is refused, and the address is asked for first.
		untilToast("请输入店铺地址");

		fill.ll_locate.performClick();
		Intent sent = started(fill, SelectAreaActivity.class);
		SelectAreaActivity area = open(SelectAreaActivity.class, sent);
		// Waits for both the 2 located sub-areas and the 9 city groups; group 0 is a hot city
		// whose name is #hangzhou.
		until(() -> count(area.commerce_sub_cities_lst) == 2 && area.commerce_cities_lst.getExpandableListAdapter().getGroupCount() == 9);
		assertTrue(area.tv_address1.getText().toString().contains("上海 徐汇区"));
		City hot = (City) area.commerce_cities_lst.getExpandableListAdapter().getGroup(0);
		assertEquals("#hangzhou", hot.getCity());

		View sideBar = area.test_sidebar;
		// 8.5/27 of the height is the middle of the ninth of 27 equal slots, which the assertion
		// expects to be H.
		tap(sideBar, sideBar.getWidth() / 2f, sideBar.getHeight() * 8.5f / 27);
		assertEquals("H", area.mDialogText.getText().toString());
		// The first click hits group 0 at flat position 0; the second click is at flat position 1.
		// The wait below then expects the sub-area list to show 文三路 first.
		area.commerce_cities_lst.performItemClick(null, 0, 0);
		area.commerce_cities_lst.performItemClick(null, 1, 0);
		until(() -> count(area.commerce_sub_cities_lst) == 2
				&& "文三路".equals(((com.peltetec.mezone.b.bean.Area) area.commerce_sub_cities_lst.getAdapter().getItem(0)).getName()));
		// Areas are picked as 1 then 0, yet tv_area shows 文三路 first, and the store holds [1,2].
		area.commerce_sub_cities_lst.performItemClick(null, 1, 1);
		area.commerce_sub_cities_lst.performItemClick(null, 0, 0);
		assertEquals(2, area.commerce_selected_llt.getChildCount());
		tapRight(area);
		// The area picker requires a detailed address before it confirms.
		untilToast("请填写店铺详细地址");
		area.et_address2.setText("文三路100号");
		tapRight(area);
		returnTo(fill, sent, area);
		assertEquals("杭州 西湖区 文三路100号", fill.tv_location.getText().toString());
		assertEquals("文三路 黄龙", fill.tv_area.getText().toString());

		fill.ll_category.performClick();
		// The category picker refuses to open until an industry is chosen.
		untilToast("请先选择行业");
		fill.ll_industry.performClick();
		sent = started(fill, SelectIndustryActivity.class);
		SelectIndustryActivity industry = open(SelectIndustryActivity.class, sent);
		until(() -> count(industry.lv_industry) == 2);
		industry.lv_industry.performItemClick(null, 0, 0);
		returnTo(fill, sent, industry);
		assertEquals("美食", fill.tv_industry.getText().toString());

		fill.ll_category.performClick();
		sent = started(fill, SelectCategoryActivity.class);
		SelectCategoryActivity categories = open(SelectCategoryActivity.class, sent);
		until(() -> count(categories.lv_industry) == 2);
		// Position 1 of the categories is 火锅, saved alone as [2].
		categories.lv_industry.performItemClick(null, 1, 1);
		tapRight(categories);
		returnTo(fill, sent, categories);
		assertEquals("火锅  ", fill.tv_category.getText().toString());

		fill.et_connector.setText("李老板");
		fill.et_mobile.setText("13900001111");
		fill.iv_license.performClick();
		pickPhoto(fill);
		// Saving with contact, mobile and licence finishes the form and starts MainActivity. The
		// store then has status W, region 杭州 西湖区 and a licence path under /media/upload/.
		tapRight(fill);
		until(fill::isFinishing);
		started(fill, MainActivity.class);
		JsonObject shop = Backend.server().store().get("shop");
		assertEquals("W", shop.get("status").getAsString());
		assertEquals("蜜圈新店", shop.get("name").getAsString());
		assertEquals("[1,2]", shop.get("areas").toString());
		assertEquals("[2]", shop.get("categories").toString());
		assertEquals("杭州 西湖区", shop.get("region").getAsString());
		assertTrue(shop.get("license").getAsString().startsWith("/media/upload/"));
	}
}
