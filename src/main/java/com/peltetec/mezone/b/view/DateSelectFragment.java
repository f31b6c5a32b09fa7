/*
 * Lets the user pick a date with three wheels, for year, month and day, and reports the choice as
 * a "year-month-day" string through onSelected. The calendar field holds the working date.
 * show(Calendar, …) replaces it before display, changes on the year and month wheels rebuild the
 * day wheel through updateDays, and changes on the day wheel write the day back. When OK is
 * tapped, the text of each wheel's current item is read, so the month and day arrive zero-padded,
 * as in "…-03-07".
 */
package com.peltetec.mezone.b.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.AbstractWheelTextAdapter;
import com.peltetec.mezone.b.adapter.DateNumericAdapter;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * 选择日期
 * 
 *
 */
public abstract class DateSelectFragment extends DialogFragment {
	TextView tvTitle;
	WheelView yearWheel;
	WheelView mounthWheel;
	WheelView dayWheel;
	/**
	 * This is the working date. Both the wheels and updateDays write into it, and if it was passed
	 * to show(Calendar, …), the caller's object is changed.
	 */
	Calendar calendar = Calendar.getInstance();
	String title;

	public DateSelectFragment(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_date_picker, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		yearWheel = (WheelView) view.findViewById(R.id.wv_date_start_year);
		mounthWheel = (WheelView) view.findViewById(R.id.wv_date_start_month);
		dayWheel = (WheelView) view.findViewById(R.id.wv_date_start_day);
		// 今年
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// 选定的年份
		int selectYear =  calendar.get(Calendar.YEAR);

		// The year wheel covers this year through ten years ahead, which is 11 items. Its index is
		// the offset from this year, and updateDays relies on that.
		yearWheel.setViewAdapter(new CustomDateAdapter(getActivity(), curYear, curYear + 10, 0));
		yearWheel.setCurrentItem(selectYear - curYear);
		int curMonth = calendar.get(Calendar.MONTH);
		// Months are shown as 1–12, but the wheel index runs 0–11, which matches Calendar.MONTH
		// directly.
		mounthWheel.setViewAdapter(new CustomDateAdapter(getActivity(), 1, 12, 0));
		mounthWheel.setCurrentItem(curMonth);
		// The day wheel must be rebuilt for the selected year and month before its current item is
		// set. Otherwise its range could be too short, for example 28 days while the day is 31.
		updateDays(getActivity(), yearWheel, mounthWheel, dayWheel);
		// This converts the 1-based day of the month to the wheel's 0-based index.
		int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		dayWheel.setCurrentItem(curDay);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Year and month changes can alter the month length, so the day adapter is rebuilt
				// and the day is clamped.
				updateDays(getActivity(), yearWheel, mounthWheel, dayWheel);
			}
		};
		yearWheel.addChangingListener(listener);
		mounthWheel.addChangingListener(listener);
		dayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index is 0-based, so index 6 stores day 7.
				calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
			}
		});
		View btnOk = view.findViewById(R.id.tv_oK);
		View btnCancle = view.findViewById(R.id.tv_cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The displayed text is used, not the calendar, so the string keeps the adapter's
				// zero padding.
				String year = ((AbstractWheelTextAdapter) yearWheel.getViewAdapter()).getItemText(
						yearWheel.getCurrentItem()).toString();
				String month = ((AbstractWheelTextAdapter) mounthWheel.getViewAdapter()).getItemText(
						mounthWheel.getCurrentItem()).toString();
				String day = ((AbstractWheelTextAdapter) dayWheel.getViewAdapter()).getItemText(
						dayWheel.getCurrentItem()).toString();

				String date = year + "-" + month + "-" + day;
				onSelected(date);
				dismiss();
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	private void updateDays(Context context, WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		// Year is this year plus the wheel index, matching the year adapter's range.
		// The day is parked on the 1st meanwhile, so e.g. January 31 does not roll into March.
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) + yearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		// For example, if the day was 31 and the month switches to one with 30 days, maxDays is
		// 30. The day is clamped to 30, and the wheel is rebuilt with index 29 selected.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDays));
		int curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		dayWheel.setViewAdapter(new CustomDateAdapter(context, 1, maxDays, curDay));
	}

	/**
	 * Call this instead of the plain show to preset the date. The given Calendar is used directly,
	 * not copied.
	 */
	public void show(Calendar c, FragmentManager manager, String tag) {
		this.calendar = c;
		show(manager, tag);
	}

	public abstract void onSelected(String chooseDate);

	/**
	 * Formats each number zero-padded to the digit count of the largest value. This is why months
	 * and days always show two digits and years show four.
	 */
	class CustomDateAdapter extends DateNumericAdapter {
		public CustomDateAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue, current, null);
		}
		@Override
		public CharSequence getItemText(int index) {
			// With maxValue 31 the length is 2, so value 5 is formatted as "05".
			String str_maxValue = maxValue+"";
			int length = str_maxValue.length();
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumIntegerDigits(length);
			nf.setGroupingUsed(false);
			if (index >= 0 && index < getItemsCount()) {
				int value = minValue + index;
				String formattedNumber = nf.format(value);
				// Grouping is off, so no locale puts a separator into four-digit years.
				return formattedNumber.replace(",", "");
			}
			// An index outside the range has no item, so the result is null.
			return null;
		}
	}

}
