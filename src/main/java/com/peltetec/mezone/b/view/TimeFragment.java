/*
 * Subclasses implement onEnsure to receive the chosen time. onCreateView builds a title-less
 * 24-hour picker that starts at the device's current hour and minute. OK reads the picker,
 * dismisses the dialog and calls onEnsure. Cancel only dismisses, so onEnsure is never called.
 */
package com.peltetec.mezone.b.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TimePicker;

import com.peltetec.mezone.b.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * The time picker of TimeDialog as a DialogFragment: OK hands the picked time to onEnsure as
 * "HH:mm".
 */
public abstract class TimeFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window feature has to be requested before the dialog's content is set, which
		// DialogFragment does only after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_timepicker, container, false);
		final TimePicker tpTime = (TimePicker) view.findViewById(R.id.tp_time);
		tpTime.setIs24HourView(true);
		// The picker opens on the device's current hour and minute, taken once when the view is
		// built.
		Calendar now = Calendar.getInstance();
		tpTime.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		tpTime.setCurrentMinute(now.get(Calendar.MINUTE));
		view.findViewById(R.id.tv_oK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus commits a value still being typed into the picker's text field,
				// so the reads below see it.
				tpTime.clearFocus();
				dismiss();
				// Locale.US keeps the digits ASCII on every device locale, and %02d pads each
				// part; hour 14 and minute 7 give "14:07".
				onEnsure(String.format(Locale.US, "%02d:%02d", tpTime.getCurrentHour(), tpTime.getCurrentMinute()));
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/** The picked time, e.g. "09:05". */
	public abstract void onEnsure(String time);
}
