package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Wheel adapter for the whole numbers minValue..maxValue, e.g. the days 1..31 of a month. The item
 * at index current is drawn in bold.
 */
public class DateNumericAdapter extends AbstractWheelTextAdapter {
	protected int minValue;
	protected int maxValue;
	protected int currentValue;
	/** String.format pattern for a value, e.g. "%02d"; null shows the plain number. */
	protected String format;

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.currentValue = current;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside 0..count-1 give null rather than a value outside minValue..maxValue.
		if (index >= 0 && index < getItemsCount()) {
			// Index 0 is minValue. For example, with minValue 1, index 4 shows 5, or "05" with
			// "%02d".
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1..31 gives 31 - 1 + 1 = 31 items.
		return maxValue - minValue + 1;
	}

	@Override
	protected void configureTextView(TextView view, int index) {
		super.configureTextView(view, index);
		// current is an index, not a value, so with minValue 1, current 0 bolds the 1. Both
		// branches set the typeface, so a reused view drops an old bold.
		view.setTypeface(index == currentValue ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}
}
