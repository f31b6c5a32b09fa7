/*
 * Sets a MezoneBarChartView as the content of a fresh Activity and checks its y-axis labels, bar
 * heights and text size. Each test builds its own chart. draw invalidates the chart and idles the
 * main looper, so pending layout and drawing finish before its lists are read.
 */
package com.peltetec.mezone.b.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bar chart on a screen of its own: its y axis, its bars and its text. */
@RunWith(RobolectricTestRunner.class)
public class MezoneBarChartViewTest {
	private static MezoneBarChartView chart() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MezoneBarChartView chart = new MezoneBarChartView(a);
		a.setContentView(chart);
		return chart;
	}

	private static void draw(MezoneBarChartView chart) {
		chart.invalidate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theYAxisRunsFromTheMinimumUpToTheMaximum() {
		MezoneBarChartView chart = chart();
		// With bounds 50 to 110 and six labels, the first label reads the minimum and the sixth
		// (index 5) the maximum.
		chart.setValueBounds(50, 110, 6);
		draw(chart);
		assertEquals("50", chart.yBarTvList.get(0).getText().toString());
		assertEquals("110", chart.yBarTvList.get(5).getText().toString());
	}

	@Test
	public void aValueBelowTheMinimumGivesNoBar() {
		MezoneBarChartView chart = chart();
		// 0 lies below the chart's minimum and gets a zero-height bar, while 85 gets a positive
		// height. The second series was never set, and its bar has zero height too.
		chart.setBarValue1(new double[] { 0, 85 });
		draw(chart);
		assertTrue(chart.barList1.get(1).getLayoutParams().height > 0);
		assertEquals(0, chart.barList1.get(0).getLayoutParams().height);
		assertEquals(0, chart.barList2.get(0).getLayoutParams().height);
	}

	@Test
	public void theTextTakesTheGivenSize() {
		MezoneBarChartView chart = chart();
		chart.setTextSize(20);
		draw(chart);
		// A plain TextView set to 20 gives the pixel size expected from the same display metrics.
		TextView twenty = new TextView(chart.getContext());
		twenty.setTextSize(20);
		assertEquals(twenty.getTextSize(), chart.yBarTvList.get(0).getTextSize(), 0);
		assertEquals(twenty.getTextSize(), chart.tv_mark1.getTextSize(), 0);
	}
}
