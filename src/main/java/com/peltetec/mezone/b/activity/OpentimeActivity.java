/*
 * Edits the business opening and closing times. The two Calendar arguments are shown as HH:mm
 * text, each row opens a TimeDialog seeded with its Calendar, and the dialog's confirmed string
 * replaces that row's text. Saving reads whatever both TextViews show and posts it to the server.
 * On success it returns the same strings to the caller as opening_time and closing_time extras
 * with RESULT_OK. The TextViews are thus the only source of the values sent; the Calendars are
 * read only for the first display and to seed the dialogs.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.TimeDialog;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 营业时间
 * 
 * 
 */
@EActivity(R.layout.act_opentime)
public class OpentimeActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "营业时间", "保存" };

	@ActivityArg
	Calendar timestart;
	@ActivityArg
	Calendar timeend;
	@AbIocView
	TextView tv_timestart, tv_timeend;
	@AbIocView(click = "click")
	LinearLayout ll_timestart, ll_timeend;

	TimeDialog pickStartTime, pickEndTime;

	/**
	 * This is a 24-hour pattern: a Calendar at 9:05 pm displays as 21:05, and one at 9:05 am as
	 * 09:05.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// A null argument leaves the layout's own text, which is then what gets saved unless a
		// time is picked.
		if (timestart != null) {
			tv_timestart.setText(sdf.format(timestart.getTime()));
		}
		if (timeend != null) {
			tv_timeend.setText(sdf.format(timeend.getTime()));
		}
		pickStartTime = new TimeDialog(this, screenWidth, timestart) {
			@Override
			public void onEnsure(String time) {
				tv_timestart.setText(time);
			}
		};
		pickEndTime = new TimeDialog(this, screenWidth, timeend) {
			@Override
			public void onEnsure(String time) {
				tv_timeend.setText(time);
			}
		};
	}

	public void click(View v) {
		if (v == ll_timestart) {
			if (pickStartTime != null) {
				pickStartTime.show();
			}
		} else if (v == ll_timeend) {
			if (pickEndTime != null) {
				pickEndTime.show();
			}
		}
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		RequestParams map = new RequestParams();
		// Declared final so the success callback can put the exact strings that were sent into the
		// result intent.
		final String openingTime = tv_timestart.getText().toString();
		final String closingTime = tv_timeend.getText().toString();
		map.put("opening_time", openingTime);
		map.put("closing_time", closingTime);
		api.post("/business/business/business_hours/change/", map,
				new MezoneResponseHandler<String>(activity) {

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(String result) {
						ContentUtils.showMsg(activity, "修改成功！");
						Intent intent = new Intent();
						intent.putExtra("opening_time", openingTime);
						intent.putExtra("closing_time", closingTime);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

}
