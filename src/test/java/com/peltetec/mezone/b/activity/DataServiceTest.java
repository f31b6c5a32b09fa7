/*
 * Checks the data-service screen in Robolectric against the stub backend. The test reads the
 * shop's industry rank and five rows of figures, then applies for the pro version through
 * ApplyDataServiceActivity. A phone one digit short is refused and a landline is accepted. Opening
 * the screen again shows it remembers the application and starts nothing.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.bean.DataServiceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The data service: the shop's rank and figures, and the pro-version application. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
	@Before
	public void setUp() {
		// Each run starts logged in, and the figures and contacts come from the stub's seed.
		Backend.login();
	}

	/**
	 * Joins an item's type and its three figures with spaces. For example "stay_count 3 2 1" means
	 * 3 yesterday, 2 the day before, and 1 on the same weekday last week.
	 */
	private static String row(DataServiceActivity screen, int i) {
		DataServiceItem item = (DataServiceItem) screen.slst_data_service.getAdapter().getItem(i);
		return item.getType() + " " + item.getYesterday() + " " + item.getBefore_yesterday() + " " + item.getLast_week_today();
	}

	@Test
	public void figuresAreCountedFromTheVisitsAndTheProVersionIsAppliedFor() {
		DataServiceActivity screen = Robolectric.buildActivity(DataServiceActivity.class).setup().get();
		Backend.settle();
		// the seed's shop: 3 stays yesterday; one shop of its industry had 4
		assertEquals("2", screen.tv_industry_rank.getText().toString());
		// The screen shows five figure rows, in this order: stays, stay length, visitors,
		// interactivity and dwell times.
		assertEquals(5, screen.slst_data_service.getAdapter().getCount());
		assertEquals("stay_count 3 2 1", row(screen, 0));
		assertEquals("stay_length 30 20 60", row(screen, 1));
		assertEquals("visitor_count 4 3 1", row(screen, 2));
		assertEquals("interactivity 50 33 100", row(screen, 3));
		assertEquals("dwell_times 5 3 1", row(screen, 4));

		screen.getTitlebar().getLl_right().performClick();
		// The application is started for a result, so this screen can hear when it is done.
		ShadowActivity.IntentForResult toApply = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ApplyDataServiceActivity.class.getName(), toApply.intent.getComponent().getClassName());

		ApplyDataServiceActivity apply = Robolectric.buildActivity(ApplyDataServiceActivity.class, toApply.intent).setup().get();
		Backend.settle();
		// The contact fields open already filled from the account, before the user types anything.
		assertEquals("王老板", apply.edt_contact_name.getText().toString());
		assertEquals("13800138000", apply.edt_contact_phone.getText().toString());
		// one digit short: allowed while typing, refused on submit
		apply.edt_contact_phone.setText("1390571234");
		assertEquals("1390571234", apply.edt_contact_phone.getText().toString());
		apply.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("请输入有效的联系电话", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.server().store().list("pro_applications").isEmpty());
		// A landline with an area code and a dash passes the same phone check.
		apply.edt_contact_phone.setText("0571-88886666");
		apply.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("申请已提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(apply.isFinishing());
		// RESULT_OK goes back to the data screen that started the form.
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		List<JsonObject> applied = Backend.server().store().list("pro_applications");
		assertEquals("0571-88886666", applied.get(0).get("phone").getAsString());

		// opened again, the screen knows of the application
		DataServiceActivity again = Robolectric.buildActivity(DataServiceActivity.class).setup().get();
		Backend.settle();
		// Once an application is on file, the right button only toasts and starts no activity.
		again.getTitlebar().getLl_right().performClick();
		assertEquals("您的申请已提交", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}
}
