/*
 * Hosts ExtraServiceView in a bare BaseActivity and drives its pull list. The list shows five
 * rows, grows by five on each pull up, and goes back to five on a pull down.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pm.librarypm.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull list: five rows, and five more on each load-more; a refresh starts again from five. */
@RunWith(RobolectricTestRunner.class)
public class ExtraServiceViewTest {
	@Test
	public void theRowsShowAndEachPullAddsOrResetsThem() {
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ExtraServiceView view = new ExtraServiceView();
		// The fragment is added to the activity's content view so that it inflates and lays out
		// like a real screen.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, view).commit();
		// Idling the main looper runs the pending commit and the first load before anything is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Counting children, not adapter items, proves the five rows were actually laid out.
		assertEquals(5, view.list_v.getChildCount());
		assertEquals("条目->0", ((TextView) view.list_v.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		Pulls.up(view.pull_v, view.list_v);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, view.list_v.getAdapter().getCount());
		// Row labels are the item's index after "条目->", so the tenth item after one load-more is
		// "条目->9".
		assertEquals("条目->9", view.list_v.getAdapter().getItem(9));
		Pulls.down(view.pull_v, view.list_v);
		shadowOf(Looper.getMainLooper()).idle();
		// A pull down refreshes the list back to the first five items rather than adding more.
		assertEquals(5, view.list_v.getAdapter().getCount());
	}
}
