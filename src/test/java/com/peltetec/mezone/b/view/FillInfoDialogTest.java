/*
 * Shows MainActivity's FillInfoAskDialog on a plain Activity and recreates the activity, as
 * happens when the phone turns. It then finds the fragment again by tag and checks the restored
 * FillInfoDialog still shows its message.
 */
package com.peltetec.mezone.b.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.peltetec.mezone.b.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The fill-in dialog outlives a turn of the phone. */
@RunWith(RobolectricTestRunner.class)
public class FillInfoDialogTest {
	@Test
	public void theDialogComesBackWithItsMessageAfterTheScreenIsRebuilt() {
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		new MainActivity.FillInfoAskDialog(host.get(), "资料未通过审核").show(host.get().getFragmentManager(), "fillinfo");
		// Pending transactions run first, so the dialog is added before the rebuild.
		host.get().getFragmentManager().executePendingTransactions();
		host.recreate();
		// After recreate, host.get() returns the new activity, so the lookup uses the rebuilt
		// fragment manager.
		FillInfoDialog dialog = (FillInfoDialog) host.get().getFragmentManager().findFragmentByTag("fillinfo");
		assertEquals("资料未通过审核", dialog.tv_message.getText().toString());
	}
}
