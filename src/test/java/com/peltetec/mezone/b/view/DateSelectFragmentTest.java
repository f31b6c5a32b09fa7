/*
 * Shows DateSelectFragment in a bare FragmentActivity and turns its year, month and day wheels
 * with touch events. It then checks the wheel positions, the caller's Calendar and the string
 * passed to onSelected. Native graphics mode makes draw produce real pixels, so the middle row can
 * be checked for the current number.
 */
package com.peltetec.mezone.b.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.peltetec.mezone.b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The date wheels: turned by a finger, they give the picked date back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateSelectFragmentTest {
	/** The wheel draws its current number on its middle line. */
	private static void draw(WheelView wheel) {
		// The wheel must already have a size, because createBitmap rejects zero width or height.
		// On the middle row, a pixel counts as text when its alpha is above 0x80 and its low byte
		// (blue) is below 0x80, that is, a dark, mostly opaque pixel.
		Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(bitmap));
		int text = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
			text += pixel >>> 24 > 0x80 && (pixel & 0xFF) < 0x80 ? 1 : 0;
		}
		assertTrue("the current number shows", text > 0);
	}

	/** A finger drags the wheel by the given number of items; up (positive) shows later ones. */
	private static void turn(WheelView wheel, int items) {
		draw(wheel);
		// The item height is measured from the adapter's first item, with 40 dp as the fallback.
		// At density 1 that is 40 px, so turning one item drags 40 px.
		View item = wheel.getViewAdapter().getItem(0, null, new LinearLayout(wheel.getContext()));
		item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float h = item.getMeasuredHeight() > 0 ? item.getMeasuredHeight() : 40 * wheel.getResources().getDisplayMetrics().density;
		// The gesture goes down at y 500, makes four moves of a quarter of the distance 100 ms
		// apart, and goes up at the full distance after 1000 ms. A positive count moves the finger
		// up.
		long t = SystemClock.uptimeMillis();
		float y = 500;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 4; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, y - items * h * i / 4, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - items * h, 0));
		draw(wheel);
	}

	@Test
	public void theTurnedWheelsGiveThePickedDateAndTheDayFollowsTheMonth() {
		final List<String> picked = new ArrayList<String>();
		DateSelectFragment f = new DateSelectFragment("结束日期") {
			@Override
			public void onSelected(String date) {
				picked.add(date);
			}
		};
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Calendar c = Calendar.getInstance();
		// Starting on the 31st puts the zero-based day wheel at item 30.
		c.set(year, Calendar.JANUARY, 31);
		f.show(c, host.getSupportFragmentManager(), "date");
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结束日期", f.tvTitle.getText().toString());
		assertEquals(30, f.dayWheel.getCurrentItem());

		// The year goes up by one and the month moves to February, so the day, which was 31, must
		// drop to February's last day of that year: 28 or 29, index last - 1.
		turn(f.yearWheel, 1);
		turn(f.mounthWheel, 1);
		Calendar feb = Calendar.getInstance();
		feb.set(year + 1, Calendar.FEBRUARY, 1);
		int last = feb.getActualMaximum(Calendar.DAY_OF_MONTH);
		assertEquals("the 31st becomes February's last day", last - 1, f.dayWheel.getCurrentItem());
		// Turning back two items gives index last - 3. That is day last - 2, for example 26 when
		// February has 28 days, and c itself is changed to match.
		turn(f.dayWheel, -2);
		assertEquals(last - 3, f.dayWheel.getCurrentItem());
		assertEquals("the caller's calendar follows", last - 2, c.get(Calendar.DAY_OF_MONTH));

		f.getView().findViewById(R.id.tv_oK).performClick();
		// The day is written without padding, which is safe here because last - 2 is at least 26.
		assertEquals("[" + (year + 1) + "-02-" + (last - 2) + "]", picked.toString());
		host.getSupportFragmentManager().executePendingTransactions();
		// After OK, the fragment is gone from the manager.
		assertNull(host.getSupportFragmentManager().findFragmentByTag("date"));
	}

	@Test
	public void theYearHasNoGroupingSeparatorUnderAGermanLocale() {
		final List<String> picked = new ArrayList<String>();
		Locale before = Locale.getDefault();
		// The default locale is restored in finally, so later tests do not run under the German
		// one.
		Locale.setDefault(Locale.GERMANY);
		try {
			DateSelectFragment f = new DateSelectFragment("开始日期") {
				@Override
				public void onSelected(String date) {
					picked.add(date);
				}
			};
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			Calendar c = Calendar.getInstance();
			c.set(c.get(Calendar.YEAR), Calendar.MARCH, 5);
			f.show(c, host.getSupportFragmentManager(), "date");
			host.getSupportFragmentManager().executePendingTransactions();
			f.getView().findViewById(R.id.tv_oK).performClick();
			// The year must come out as plain digits with no grouping separator, and the month and
			// day as two digits each.
			assertEquals("[" + c.get(Calendar.YEAR) + "-03-05]", picked.toString());
		} finally {
			Locale.setDefault(before);
		}
	}
}
