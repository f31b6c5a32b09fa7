/*
 * Edits the shop's booking rule: whether booking is on, a description, and a daily booking time
 * window. fecthData loads the saved rule and the business hours, and updateWidget fills the views
 * and builds the two time dialogs. The checkbox listener shows or hides the settings area.
 * onTitleRightClick checks the window against the business hours and posts the rule.
 */
package com.peltetec.mezone.b.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.TimeDialog;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订规则
 */
@EActivity(R.layout.act_bookrule)
public class BookRuleActivity extends MeZone3BaseActivity {
	static final String[] TITLE = {"预订规则", "保存"};
	@AbIocView
	CheckBox cb_isbook;// 是否开启预订功能
	@AbIocView
	EditText et_content;
	@AbIocView
	View line1;
	@AbIocView
	LinearLayout ll_bookconfig;// 预订配置区域
	@AbIocView
	LinearLayout ll_booktime;// 预订开始时间和结束时间

	@AbIocView(click = "click")
	TextView tv_book_time_start;//预约开始时间

	@AbIocView(click = "click")
	TextView tv_book_time_end;//预约结束时间

	/**
	 * Both stay null until updateWidget runs after a successful load, so click does nothing before
	 * then.
	 */
	TimeDialog pickStartTime, pickEndTime;//时间选择器
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	String startTime = null;//开始时间
	String endTime = null;//结束时间

	String from_time = null;//营业开始时间
	String to_time = null;//营业结束时间

	/**
	 * The times the dialogs start from; onEnsure compares a chosen time with these to decide
	 * whether anything changed.
	 */
	String timeStart, timeEnd;

	CompoundButton.OnCheckedChangeListener checkListener;

	boolean is_active;
	String description;

	Calendar timestart, timeend, businessTimeStart, businessTimeEnd;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// Turning booking on shows the settings area and opens the keyboard on the description;
		// turning it off hides both.
		checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView == cb_isbook) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (isOnEdit)
						hasModified = true;
					if (isChecked) {
						ll_bookconfig.setVisibility(View.VISIBLE);
						ll_booktime.setVisibility(View.VISIBLE);
						line1.setVisibility(View.VISIBLE);
						imm.showSoftInput(et_content, 0);
					} else {
						line1.setVisibility(View.GONE);
						ll_bookconfig.setVisibility(View.GONE);
						ll_booktime.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(et_content.getWindowToken(),
								0);
					}
				}

			}
		};
	}

	/**
	 * Turns an "HH:mm" string into a Calendar on today's date, with seconds and milliseconds taken
	 * from now; e.g. "09:30" gives 09:30 today. An empty string gives the current time, and a
	 * non-numeric part throws NumberFormatException.
	 */
	private Calendar dateFormat(String time) {
		Calendar date;
		if (TextUtils.isEmpty(time))
			date = Calendar.getInstance();
		else {
			String[] times = time.split(":");
			if (times == null) {
				date = Calendar.getInstance();
			}
			int h = 6;
			int m = 0;
			if (times.length > 0) {
				h = Integer.parseInt(times[0]);
			}
			if (times.length > 1)
				m = Integer.parseInt(times[1]);

			Date d = new Date();
			d.setHours(h);
			d.setMinutes(m);

			date = Calendar.getInstance();
			date.setTime(d);
		}
		return date;
	}

	public void click(View v) {
		if (v == tv_book_time_start) {
			if (pickStartTime != null)
				pickStartTime.show();
		} else if (v == tv_book_time_end) {
			if (pickEndTime != null)
				pickEndTime.show();
		}


	}

	@Override
	protected void initView() {
		super.initView();
		cb_isbook.setOnCheckedChangeListener(checkListener);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isOnEdit)
					hasModified = true;
			}
		});

		fecthData();
	}

	void fecthData() {
		api.get("/product/bookrule/get/", new RequestParams(),
				new MezoneResponseHandler<String>(activity) {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// The booking fields are optional and keep their previous values when
							// missing.
							if (json.has("is_active"))
								is_active = json.getBoolean("is_active");
							if (json.has("description"))
								description = json.getString("description");
							if (json.has("opening_time")) {
								startTime = json.getString("opening_time");
							}
							if (json.has("closing_time")) {
								endTime = json.getString("closing_time");
							}
							//营业开始和结束时间
							from_time = json.getString("from_time");
							// from_time and to_time use getString, so if either is missing a
							// JSONException skips updateWidget and the widgets stay unfilled.
							to_time = json.getString("to_time");
							updateWidget();
							// Reset after updateWidget because its setChecked and setText calls
							// run the listeners while isOnEdit is true.
							hasModified = false;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	boolean isOnEdit = true;

	void updateWidget() {
		isOnEdit = true;

		cb_isbook.setChecked(is_active);
		et_content.setText(description);

		// Uses the saved booking window only when both ends exist; otherwise it falls back to the
		// business hours.
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			tv_book_time_start.setText(startTime);
			tv_book_time_end.setText(endTime);
			timestart = dateFormat(startTime);
			timeend = dateFormat(endTime);
			timeStart = startTime;
			timeEnd = endTime;
		} else {
			tv_book_time_start.setText(from_time);
			tv_book_time_end.setText(to_time);
			timestart = dateFormat(from_time);
			timeend = dateFormat(to_time);
			timeStart = from_time;
			timeEnd = to_time;
		}


		pickStartTime = new TimeDialog(this, screenWidth, timestart) {
			@Override
			public void onEnsure(String time) {
				if (!time.equals(timeStart)) {//时间有所改变
					hasModified = true;
				}
				tv_book_time_start.setText(time);
			}
		};
		pickEndTime = new TimeDialog(this, screenWidth, timeend) {
			@Override
			public void onEnsure(String time) {
				if (!time.equals(timeEnd)) {//时间有所改变
					hasModified = true;
				}
				tv_book_time_end.setText(time);
			}
		};

		isOnEdit = true;
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();

		is_active = cb_isbook.isChecked();
		description = et_content.getText().toString();
		if (is_active && (TextUtils.isEmpty(description))) {
			ContentUtils.showMsg(activity, "请输入预订规则");
			return;
		} else {
			// Reads the window from the labels, which show the last time confirmed in the dialogs.
			startTime =tv_book_time_start.getText().toString();
			endTime = tv_book_time_end.getText().toString();
			// The label text is never null, so this check depends on from_time and to_time, which
			// are set only by a successful load.
			if ((startTime != null && endTime != null) && (from_time != null && to_time != null)) {
				// 预订时间须在营业时间内且开始早于结束
				timeend = dateFormat(endTime);
				businessTimeStart = dateFormat(from_time);
				timestart = dateFormat(startTime);
				businessTimeEnd = dateFormat(to_time);
				// E.g. with hours 09:00–22:00, a start of 08:30 fails here, an end of 23:00 fails
				// next, and 12:00–12:00 fails the third check because the start must be strictly
				// earlier.
				if (businessTimeStart.compareTo(timestart) > 0) {
					ContentUtils.showMsg(activity,"预订开始时间应晚于营业时间");
					return;
				}else if(timeend.compareTo(businessTimeEnd) > 0){
					ContentUtils.showMsg(activity,"预订结束时间应早于关门时间");
					return;
				}else if (timestart.compareTo(timeend) > -1) {
					ContentUtils.showMsg(activity, "预订时间有误");
					return;
				}
			}
		}

		RequestParams params = new RequestParams();
		params.put("is_active", is_active);
		params.put("description", description);
		params.put("opening_time", tv_book_time_start.getText().toString());
		params.put("closing_time",  tv_book_time_end.getText().toString());


		api.post("/product/bookrule/set/", params,
				new MezoneResponseHandler<String>(activity) {
					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(String result) {
						ContentUtils.showMsg(activity, "保存成功");
						// Reports success to the caller before closing.
						setResult(RESULT_OK);
						finish();
					}
				});
	}

}
