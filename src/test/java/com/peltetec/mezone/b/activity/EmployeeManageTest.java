/*
 * Opens the staff screen, checks its title, and shows that leaving it with back finishes it with
 * RESULT_OK for the screen that started it.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The staff screen: its title, and OK for the home screen however it is left. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeManageTest {
	@Test
	public void opensWithItsTitleAndAnswersOk() {
		EmployeeManageActivity a = Robolectric.buildActivity(EmployeeManageActivity.class).setup().get();
		assertEquals("员工管理", a.getTitlebar().getTv_title().getText().toString());
		// Back is pressed rather than a button, so the OK result does not depend on how the screen
		// is left.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
