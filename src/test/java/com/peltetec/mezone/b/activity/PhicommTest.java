/*
 * Drives the coupon-code shop screen through its three tabs: codes by status, sales statistics and
 * awards. It borrows intent, open, started, returnTo and tapRight from ShopSettingsTest to build
 * screens and pass results, and adds tapCode, filter and qrFrame. qrFrame writes a QR code into
 * the luminance part of a YUV frame, so the scanner's decodeFrame can be fed a picture without a
 * camera. The single test takes one code from unused to used with a scanned IMEI, then checks the
 * totals that depend on it.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.ShopSettingsTest.intent;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.open;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.returnTo;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.started;
import static com.peltetec.mezone.b.activity.ShopSettingsTest.tapRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 斐讯店铺: coupon codes by status, a used one's detail, a code used with a scanned IMEI, sales and awards. */
@RunWith(RobolectricTestRunner.class)
public class PhicommTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** Taps the code at a place of the coupon list (under its header and its one group). */
	static Intent tapCode(PhicommShopActivity shop, PhicommCouponFragment codes, int child, Class<? extends android.app.Activity> next) {
		// In the expandable list the flat position counts header views first, then the one group
		// row, then the children; with one header, child 0 is flat position 2.
		ExpandableListView list = codes.lv_list;
		int flat = list.getHeaderViewsCount() + 1 + child;
		// A fresh row view is passed along with the flat position and an id of 0.
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, 0);
		return started(shop, next);
	}

	/** Picks an entry of the title's filter popup. */
	static void filter(PhicommShopActivity shop, int entry) {
		// tapRight opens the title's popup, whose entries are looked up in shop.pickView; the call
		// settles before the caller reads the new list.
		tapRight(shop);
		shop.pickView.findViewById(entry).performClick();
		Backend.settle();
	}

	/** A camera frame (its luminance plane) showing text as a QR code. */
	static byte[] qrFrame(String text, int size) throws WriterException {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// size*size*3/2 bytes is the YUV 4:2:0 layout: a size-by-size Y plane followed by half as
		// many chroma bytes, left zero here; for size 240 that is 86400 bytes, of which the first
		// 57600 are luminance.
		byte[] yuv = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Dark modules become luminance 0 and light ones 255 (stored as byte -1), row by
				// row, with y as the row and x as the column.
				yuv[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return yuv;
	}

	@Test
	public void aCodeIsUsedWithAScannedImeiAndCountsAsASale() throws WriterException {
		PhicommShopActivity shop = open(PhicommShopActivity.class, intent(PhicommShopActivity.class));
		PhicommCouponFragment codes = (PhicommCouponFragment) shop.fm_phicomm_coupon;
		// The coupon tab opens on unused codes: the total says 12 while the first page holds 10,
		// and the pull-up brings the other 2.
		assertEquals("未使用的优惠码：", codes.tv_total_title.getText().toString());
		assertEquals("12个", codes.tv_total_sale.getText().toString());
		assertEquals(10, codes.data.get("phicomm").size());
		Pulls.up(codes.pullToRefreshView, codes.lv_list);
		Backend.settle();
		assertEquals(12, codes.data.get("phicomm").size());

		// a used code and its detail
		filter(shop, R.id.tv_hasuse);
		assertEquals("已使用的优惠码：", codes.tv_total_title.getText().toString());
		assertEquals(3, codes.data.get("phicomm").size());
		PhicommCouponDetail detail = open(PhicommCouponDetail.class, tapCode(shop, codes, 0, PhicommCouponDetail.class));
		assertEquals("IMEI号：861234567890124", detail.phicomm_detail_imei.getText().toString());

		// an unused one: a short IMEI is refused, a scanned one is taken
		filter(shop, R.id.tv_notuse);
		Intent toUse = tapCode(shop, codes, 0, PhicommUseCouponActivity.class);
		PhicommUseCouponActivity use = open(PhicommUseCouponActivity.class, toUse);
		assertEquals("优惠码：PX30010001", use.phicomm_usecoupon_name.getText().toString());
		// A 14-digit IMEI is refused with a toast that it must have 15 digits.
		use.phicomm_usecoupon_imei.setText("86123456789099");
		use.img_phicomm_use.performClick();
		assertEquals("IMEI号由15位数字组成", ShadowToast.getTextOfLatestToast());
		use.phicomm_usecoupon_qr_code.performClick();
		Intent toScan = started(use, QrScanActivity.class);
		QrScanActivity scan = open(QrScanActivity.class, toScan);
		// decodeFrame returns true for a readable 240 by 240 frame; returnTo hands the scan's
		// result back, which fills the IMEI field with the decoded 15 digits.
		assertTrue(scan.decodeFrame(qrFrame("861234567890999", 240), 240, 240));
		returnTo(use, toScan, scan);
		assertEquals("861234567890999", use.phicomm_usecoupon_imei.getText().toString());
		use.phicomm_usecoupon_phone.setText("13912340000");
		use.img_phicomm_use.performClick();
		Backend.settle();
		// Code id 1 (PX30010001) is stored with status 4 and the scanned IMEI.
		JsonObject used = Backend.server().store().find("phicomm_codes", 1);
		assertEquals("4", used.get("status").getAsString());
		assertEquals("861234567890999", used.get("imei").getAsString());
		// The success dialog is closed with tv_oK before the use screen's result reaches the shop;
		// the unused total then drops from 12 to 11 and the list starts at PX30010002.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_oK).performClick();
		returnTo(shop, toUse, use);
		assertEquals("11个", codes.tv_total_sale.getText().toString());
		assertEquals("PX30010002", codes.data.get("phicomm").get(0).getCode());

		// the sale is counted today and this year; the one sold 400 days ago in neither
		shop.rb_phicomm_sales_info.performClick();
		Backend.settle();
		PhicommSalesInfoFragment sales = (PhicommSalesInfoFragment) shop.fm_phicomm_sales_info;
		assertEquals("今日总销售统计：", sales.tv_total_title.getText().toString());
		// The year filter keeps the total at 3, so the same three sales are counted today and this
		// year.
		assertEquals("3台", sales.tv_total_sale.getText().toString());
		assertEquals(3, sales.data.get("phicomm").size());
		filter(shop, R.id.tv_year);
		assertEquals("本年度总销售统计：", sales.tv_total_title.getText().toString());
		assertEquals("3台", sales.tv_total_sale.getText().toString());

		// awards: 20 + 30 + 50 for the earlier sales as loaded on opening, with 20 more when opened again
		shop.rb_phicomm_sales_award.performClick();
		assertEquals("100元", ((PhicommSalsesAwardFragment) shop.fm_phicomm_sales_award).tv_total_sale.getText().toString());
		// A new shop screen loads its awards afresh and includes the new sale: four entries
		// totalling 100 + 20 = 120.
		PhicommShopActivity again = open(PhicommShopActivity.class, intent(PhicommShopActivity.class));
		PhicommSalsesAwardFragment awards = (PhicommSalsesAwardFragment) again.fm_phicomm_sales_award;
		assertEquals("120元", awards.tv_total_sale.getText().toString());
		assertEquals(4, awards.awards.size());
	}
}
