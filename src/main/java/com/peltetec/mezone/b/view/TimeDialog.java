package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TimePicker;

import com.peltetec.mezone.b.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time of day. It starts at the hour and minute of the given Calendar (now when it is
 * null); OK writes the picked hour and minute back into that Calendar and hands them to onEnsure
 * as "HH:mm".
 */
public abstract class TimeDialog extends Dialog implements View.OnClickListener {
	private Calendar time;
	private int screenWidth;
	TimePicker tpTime;

	public TimeDialog(Context context, int screenWidth, Calendar time) {
		super(context, R.style.DialogStyle_1);
		this.screenWidth = screenWidth;
		this.time = time;
		initView(context);
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.dialog_timepicker, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (screenWidth * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		tpTime = (TimePicker) view.findViewById(R.id.tp_time);
		tpTime.setIs24HourView(true);
		showTime();
		view.findViewById(R.id.tv_oK).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	/** Sets the picker to the Calendar's time, or to now without one. */
	private void showTime() {
		Calendar c = time != null ? time : Calendar.getInstance();
		tpTime.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tpTime.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	@Override
	public void show() {
		// The Calendar may have changed since the last showing.
		showTime();
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_oK) {
			tpTime.clearFocus();
			int hour = tpTime.getCurrentHour();
			int minute = tpTime.getCurrentMinute();
			if (time != null) {
				time.set(Calendar.HOUR_OF_DAY, hour);
				time.set(Calendar.MINUTE, minute);
			}
			dismiss();
			onEnsure(String.format(Locale.US, "%02d:%02d", hour, minute));
		} else {
			dismiss();
		}
	}

	/** The picked time, e.g. "09:05". */
	public abstract void onEnsure(String time);
}
