/*
 * Exercises checking a customer's coupon code, typed into UseCodeActivity or scanned by
 * QrScanActivity, then used from CodeDetailActivity. The helpers check and use carry the shared
 * steps. check submits a code and settles. use taps the use button, settles, and asserts the
 * success toast, the return to the scanner and that the detail screen finishes. After a use, the
 * tests read the coupon_codes record to see it flagged used, and the typed-code test also opens
 * the coupon hub's history.
 */
package com.peltetec.mezone.b.activity;

import static com.peltetec.mezone.b.activity.CouponTest.next;
import static com.peltetec.mezone.b.activity.CouponTest.row;
import static com.peltetec.mezone.b.activity.CouponTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 优惠码验证: a customer's code typed in or scanned, looked up, and used. */
@RunWith(RobolectricTestRunner.class)
public class CodeCheckTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** Types the code and asks; a found code opens its detail. */
	static void check(UseCodeActivity a, String code) {
		// Each check replaces the field text, so repeated calls do not append to it.
		a.et_code.setText(code);
		a.tv_search.performClick();
		Backend.settle();
	}

	/** Uses the code shown; the screen goes back to the scanner. */
	static void use(CodeDetailActivity d) {
		d.tv_use.performClick();
		Backend.settle();
		assertEquals("优惠券使用成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(QrScanActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
	}

	@Test
	public void aTypedCouponCodeIsUsedOnceAndShowsInTheHistory() {
		UseCodeActivity a = ShopSettingsTest.open(UseCodeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UseCodeActivity.class));
		check(a, "");
		assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
		check(a, "80012345");
		Intent sent = shadowOf(a).getNextStartedActivity();
		CodeDetailActivity d = ShopSettingsTest.open(CodeDetailActivity.class, sent);
		assertEquals("20元代金券", d.tv_name.getText().toString());
		assertEquals("代金券", d.tv_type.getText().toString());
		assertEquals("2035-12-31", d.tv_date.getText().toString());
		assertEquals("09:00 - 22:00", d.tv_time.getText().toString());
		use(d);
		assertTrue(Backend.server().store().find("coupon_codes", 1).get("used").getAsBoolean());
		ShopSettingsTest.returnTo(a, sent, d);
		// Back from a use, the code field is cleared.
		assertEquals("", a.et_code.getText().toString());
		check(a, "80012345");
		// The same code again is refused as used, and a second code is refused as expired.
		assertEquals("该优惠码已使用", ShadowToast.getTextOfLatestToast());
		check(a, "80056789");
		assertEquals("优惠券已过期", ShadowToast.getTextOfLatestToast());

		PreferenceActivity hub = CouponTest.hub();
		hub.rb_history.performClick();
		Backend.settle();
		// The history lists three rows, with row 0 naming the customer and the 20元 voucher.
		assertEquals(3, hub.lv_list.getAdapter().getCount());
		assertEquals("小林", text(row(hub.lv_list, 0), R.id.tv_name));
		assertEquals("20元代金券", text(row(hub.lv_list, 0), R.id.tv_couponname));
	}

	/** A camera frame showing text as a QR code: NV21, the luminance plane first. */
	static byte[] frame(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 holds a size-by-size luminance plane, then interleaved chroma covering a quarter of
		// the pixels at two bytes each. So 300 gives 90000 + 45000 = 135000 bytes.
		byte[] yuv = new byte[size * size * 3 / 2];
		// Filling with 128 sets the chroma to neutral. The loop then overwrites only the luminance
		// bytes.
		Arrays.fill(yuv, (byte) 128);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Dark modules become 0 and light ones 255, one byte per pixel in row order.
				yuv[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return yuv;
	}

	@Test
	public void aScannedPromotionCodeIsFoundAndUsed() throws Exception {
		// Grants the camera permission before the activity is created, since q.camera is used
		// right after opening.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		QrScanActivity q = ShopSettingsTest.open(QrScanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QrScanActivity.class));
		Camera.Parameters p = q.camera.getParameters();
		// The preview size matches the 300-pixel frame fed below, so the frame is read at the
		// right dimensions.
		p.setPreviewSize(300, 300);
		q.camera.setParameters(p);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(q.sv_preview)).getFakeSurfaceHolder();
		// Calls surfaceCreated by hand on every callback the activity registered on its preview
		// surface.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		shadowOf(q.camera).invokePreviewCallback(frame("80023456", 300));
		Backend.settle();

		CodeDetailActivity d = next(q, CodeDetailActivity.class);
		assertEquals("满100元，打9折", d.tv_name.getText().toString());
		assertEquals("促销活动", d.tv_type.getText().toString());
		// A promotion has no usage hours, so the time row is hidden.
		assertEquals(View.GONE, d.llt_use_time.getVisibility());
		use(d);
		Store store = Backend.server().store();
		assertTrue(store.find("coupon_codes", 2).get("used").getAsBoolean());
		// The use is also recorded as coupon_tracks record 3, under the promotion's name.
		assertEquals("满100元，打9折", store.find("coupon_tracks", 3).get("name").getAsString());
	}
}
