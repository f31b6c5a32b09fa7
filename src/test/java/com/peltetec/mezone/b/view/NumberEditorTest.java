/*
 * Builds a NumberEditor on an activity and records every number its listener reports. After each
 * setter, the main looper is idled before the shown text and getNumber are checked.
 */
package com.peltetec.mezone.b.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The amount editor keeps its number inside the range it is given. */
@RunWith(RobolectricTestRunner.class)
public class NumberEditorTest {
	@Test
	public void aNumberOutsideTheRangeIsShownAndReportedClamped() {
		final List<Integer> reported = new ArrayList<Integer>();
		NumberEditor editor = new NumberEditor(Robolectric.buildActivity(Activity.class).setup().get());
		editor.setOnNumberChangedListener(new NumberEditor.OnNumberChangedListener() {
			@Override
			public void onNumberChanged(int number) {
				reported.add(number);
			}
		});
		// Raising the minimum to 3 moves the shown number up to 3.
		editor.setMinNum(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", editor.tv_number.getText().toString());
		editor.setMaxNum(5);
		shadowOf(Looper.getMainLooper()).idle();
		editor.setNumber(9);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, editor.getNumber());
		assertEquals("5", editor.tv_number.getText().toString());
		// The list fixes the exact reports: 3 twice while the bounds are set, then 5, which is 9
		// clamped to the maximum.
		assertEquals("[3, 3, 5]", reported.toString());
	}
}
