/*
 * Collects a new coupon's settings from a form, keeps the form's widgets consistent while the user
 * edits, then checks the input and posts it to "/coupon/coupon/add/". initData builds
 * focusListener and the two Calendars from the dateS/dateE arguments. initView then calls
 * initListenter before initDatePick, because initDatePick attaches checkListener and
 * focusListener, which must already exist. A picked photo is kept as the tag of iv_picture, and
 * onTitleRightClick reads that tag when it builds the request. On success the activity sets
 * RESULT_OK and finishes.
 */
package com.peltetec.mezone.b.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.DateSelectFragment;
import com.peltetec.mezone.b.view.TimeDialog;
import com.peltetec.mezone.b.view.TimeFragment;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@EActivity(R.layout.act_add_coupon)
public class AddCouponActivity extends BasePickPhotoActivity {

	static final String[] TITLE = new String[] { "添加优惠券", "保存" };

	/** 图片横纵比例分子 */
	protected int DEFAULT_IMG_ASPECT_X = 3;
	/** 图片横纵比例分母 */
	protected int DEFAULT_IMG_ASPECT_Y = 2;
	@AbIocView
	CheckBox cb_useable, cb_lotteriable;
	@AbIocView
	RadioButton rb_tiyanquan, rb_daijinquan;
	@AbIocView
	EditText et_tiyanquan, et_daijinquan,et_couponnum;
	@AbIocView(click = "onClick")
	TextView tv_end_date, tv_start_time, tv_end_time,tv_couponname;
	@AbIocView(click = "onClick")
	View line,ll_deadline,ll_usetime;
	@AbIocView
	LinearLayout llt_tiyanquan,llt_amount;
	@AbIocView
	EditText et_detail;
	/**
	 * Only the hour and minute of each argument are read; the date part comes from the current
	 * day.
	 */
	@ActivityArg
	Date dateS, dateE;
	@AbIocView(click = "onClick")
	ImageView iv_picture;
	@AbIocView
	CheckBox cbx_weekend,cbx_workdays;

	DateSelectFragment dateEndFragment;
	Calendar dateStart, dateEnd;
	TimeDialog timeStartDialog, timeEndDialog;
	TimeFragment timeStartFragment, timeEndFragment;
	CompoundButton.OnCheckedChangeListener checkListener;
	View.OnFocusChangeListener focusListener;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Focusing an amount field checks its own radio button and clears focus from the other
		// field, so the field being typed in always matches the chosen type.
		focusListener=new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					if(v==et_tiyanquan)
					{
						rb_tiyanquan.setChecked(true);
						et_daijinquan.clearFocus();
					}
					else if(v==et_daijinquan)
					{
						rb_daijinquan.setChecked(true);
						et_tiyanquan.clearFocus();
					}
				}
			}
		};
		// dateStart is today at dateS's hour and minute; seconds and milliseconds stay as they
		// were at creation.
		Date date = new Date();
		date.setMinutes(dateS.getMinutes());
		date.setHours(dateS.getHours());
		dateStart = Calendar.getInstance();
		dateStart.setTime(date);

		dateEnd = Calendar.getInstance();
		// 60*24*60*60 is 5,184,000 as an int, and the trailing l makes the last multiplication
		// long, giving 5,184,000,000 ms, which is beyond the int range.
		long day60 = 60 * 24 * 60 * 60 * 1000l;
		date = new Date(date.getTime()+day60);
		date.setMinutes(dateE.getMinutes());
		date.setHours(dateE.getHours());
		dateEnd.setTime(date);
	}

	@Override
	protected void initView() {
		super.initView();

		initListenter();
		initDatePick();
		initEditText();

		llt_tiyanquan.setVisibility(View.GONE);
		llt_amount.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		
		// The height can only be set once the width is measured: a measured width of 900 gives
		// 2*900/3 = 600. The listener removes itself so that its own setLayoutParams call does not
		// set the height again on the next layout pass.
		iv_picture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			boolean hasMeasured = false;

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (!hasMeasured) {
					ViewGroup.LayoutParams lp = iv_picture.getLayoutParams();
					int w = iv_picture.getMeasuredWidth();
					int h = DEFAULT_IMG_ASPECT_Y * w
							/ DEFAULT_IMG_ASPECT_X;
					lp.height = h;
					iv_picture.setLayoutParams(lp);
					hasMeasured = true;
					iv_picture.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	void initListenter() {
		

		// The two radio buttons are kept mutually exclusive here by hand. CompoundButton notifies
		// only on a real state change, so setChecked calls made from inside this listener do not
		// recurse forever.
		checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if (buttonView == rb_tiyanquan)
					{
						// Focusing the field fires focusListener, which re-checks this same
						// button; since it is already checked, no further notification follows.
						et_tiyanquan.requestFocus();
						rb_daijinquan.setChecked(false);
						String number=et_tiyanquan.getText().toString();
						String title=(number.length()>0?(number+"折"):"")+"体验券";
						tv_couponname.setText(title);
					}
					else if (buttonView == rb_daijinquan)
					{
						et_daijinquan.requestFocus();
						rb_tiyanquan.setChecked(false);
						String number=et_daijinquan.getText().toString();
						String title=(number.length()>0?(number+"元"):"")+"代金券";
						tv_couponname.setText(title);
					}
					else if (buttonView == cb_useable)
					{
						llt_tiyanquan.setVisibility(View.VISIBLE);
						llt_amount.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
						// Unchecking the other box re-enters this listener with isChecked false.
						// Because the current box is already checked, the rows are not hidden
						// again.
						cb_lotteriable.setChecked(false);
						rb_tiyanquan.setChecked(false);
						rb_daijinquan.setChecked(false);
					}
						
					else if (buttonView == cb_lotteriable)
					{
						llt_tiyanquan.setVisibility(View.GONE);
						llt_amount.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
						cb_useable.setChecked(false);
						rb_tiyanquan.setChecked(false);
						rb_daijinquan.setChecked(false);
					}
				}
				else
				{
					// Runs for every uncheck, including the radio buttons. The rows hide only once
					// neither checkbox is left checked.
					if(!(cb_useable.isChecked() || cb_lotteriable.isChecked()))
					{
						llt_tiyanquan.setVisibility(View.GONE);
						llt_amount.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					}
				}
					
			}
		};
		

	}

	void initDatePick() {

		// The end date label starts 60 days ahead, taken from dateEnd as built in initData.
		String sixtydays = getDate(dateEnd.getTime());
		tv_end_date.setText(sixtydays);

		NumberFormat numberFormat = NumberFormat.getInstance();
		// Two minimum digits pad single digits, so 9 hours 5 minutes shows as "09:05".
		numberFormat.setMinimumIntegerDigits(2);

		int h = dateS.getHours();
		int m = dateS.getMinutes();
		String time = numberFormat.format(h) + ":" + numberFormat.format(m);
		tv_start_time.setText(time);

		h = dateE.getHours();
		m = dateE.getMinutes();
		time = numberFormat.format(h) + ":" + numberFormat.format(m);
		tv_end_time.setText(time);

		cb_useable.setOnCheckedChangeListener(checkListener);
		cb_lotteriable.setOnCheckedChangeListener(checkListener);
		rb_tiyanquan.setOnCheckedChangeListener(checkListener);
		rb_daijinquan.setOnCheckedChangeListener(checkListener);
		
		et_tiyanquan.setOnFocusChangeListener(focusListener);
		et_daijinquan.setOnFocusChangeListener(focusListener);

		dateEndFragment = new DateSelectFragment("结束日期") {

			@Override
			public void onSelected(String date) {
				tv_end_date.setText(date);
			}
		};

		timeStartDialog = new TimeDialog(this, screenWidth, dateStart) {

			@Override
			public void onEnsure(final String time) {

				// The label update is deferred through mHandler instead of being applied inside
				// the dialog callback.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						tv_start_time.setText(time);
					}
				});

			}
		};

		timeEndDialog = new TimeDialog(this, screenWidth, dateEnd) {

			@Override
			public void onEnsure(final String time) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						tv_end_time.setText(time);
					}
				});

			}
		};
	}

	void initEditText() {
		et_detail.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent view from intercepting the gesture, so the detail field can
				// scroll its own text. Returning false still lets the EditText handle the touch as
				// usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// Rebuilds the coupon name from the field on every change: typing 8.5 gives "8.5折体验券", and
		// an empty field leaves only the suffix.
		TextWatcher watcher1=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				String number=et_tiyanquan.getText().toString();
				String title=(number.length()>0?(number+"折"):"")+"体验券";
				tv_couponname.setText(title);
			}
		};
		
		TextWatcher watcher2=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				String number=et_daijinquan.getText().toString();
				String title=(number.length()>0?(number+"元"):"")+"代金券";
				tv_couponname.setText(title);
			}
		};
		
		et_tiyanquan.addTextChangedListener(watcher1);
		et_daijinquan.addTextChangedListener(watcher2);
		
		InputFilter[]  filters1=new InputFilter[]{
			new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
						Spanned dest, int dstart, int dend) {
					
					// new_content is the text as it would read after the edit: the part before
					// dstart, then the inserted source, then the part after dend.
					String new_content = dest.toString().substring(0, dstart)+ source+ dest.toString().substring(dend,dest.toString().length());
					if (!TextUtils.isEmpty(new_content))
						if(!new_content.matches("^[1-9]$|^[1-9]([\\.]\\d{0,1})$|^[0]([\\.]\\d{0,1})?$"))
							return "";
					return source;
				}
			}
		};
		
		et_tiyanquan.setFilters(filters1);
		
	}

	@Override
	public void onClick(View v) {
		if (v == tv_end_date) {
			// Removes an earlier fragment tagged "dateend" before showing a new one under the same
			// tag.
			Fragment prev = fm.findFragmentByTag("dateend");
			if (prev != null)
				fm.beginTransaction().remove(prev).commit();
			dateEndFragment.show(dateEnd, fm, "dateend");
		} else if (v == tv_start_time) {
			timeStartDialog.show();
		} else if (v == tv_end_time) {
			timeEndDialog.show();
		}
		else if(v==iv_picture)
		{
			pickImage();
		}
	}

	private String getDate(Date date) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(date);
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();

		// Checks run in a fixed order. The first that fails shows its message and returns before
		// any request is built.
		boolean can_charge = cb_useable.isChecked();
		boolean can_draw = cb_lotteriable.isChecked();
		String type=null;
		String discount=null;
		// A type is set only if a radio button is checked: "E" with et_tiyanquan's text, or "V"
		// with et_daijinquan's text. Otherwise type stays null and is caught below.
		if (rb_tiyanquan.isChecked()) {
			type = "E";
			discount = et_tiyanquan.getText().toString();
		} else if (rb_daijinquan.isChecked()) {
			type = "V";
			discount = et_daijinquan.getText().toString();
		}
		String amount=et_couponnum.getText().toString();
		
		String valid_to = tv_end_date.getText().toString(); //yyyy-MM-dd
		String use_start = tv_start_time.getText().toString();// HH:mm
		String use_end = tv_end_time.getText().toString();// HH:mm

		
		String name=tv_couponname.getText().toString();
		if(TextUtils.isEmpty(name))
		{
			ContentUtils.showMsg(activity, "请输入优惠券名称");
			return;
		}
		
		String description=et_detail.getText().toString();
		
		if(TextUtils.isEmpty(type))
		{
			ContentUtils.showMsg(activity, "请选择优惠券类型");
			return;
		}
		if(TextUtils.isEmpty(discount))
		{
			ContentUtils.showMsg(activity, "请输入优惠类型的内容");
			return;
		}
		
		// Only the exact text "0" is rejected here.
		if(type.equals("V")&&discount.equals("0"))
		{
			ContentUtils.showMsg(activity, "代金券金额不能为0");
			return;
		}
		if(TextUtils.isEmpty(amount)&&(cb_useable.isChecked() || cb_lotteriable.isChecked()))
		{
			ContentUtils.showMsg(activity, "请输入优惠券数量");
			return;
		}
		// Compares the two Calendar objects, not the label texts. With the defaults, dateEnd is 60
		// days after dateStart.
		if (dateStart.getTimeInMillis() >= dateEnd.getTimeInMillis()) {
			System.out.println("dateStart = " + dateStart);
			System.out.println("dateEnd = " + dateEnd);
			ContentUtils.showMsg(activity, "请选择正确的有效期和使用时段");
			return;
		} 
		
		if(!(cbx_weekend.isChecked()||cbx_workdays.isChecked()))
		{
			ContentUtils.showMsg(activity, "请至少选择一类使用日期");
			return;
		}
		
		if(TextUtils.isEmpty(description))
		{
			ContentUtils.showMsg(activity, "请输入优惠券详情");
			return;
		}
		

		RequestParams map = new RequestParams();
		map.put("name", name);
		map.put("can_charge", can_charge);
		map.put("can_draw", can_draw);
		map.put("type", type);
		map.put("discount", discount);
		if(cb_useable.isChecked() || cb_lotteriable.isChecked())
			map.put("amount",amount);
		map.put("valid_to",valid_to );
		map.put("use_start", use_start);
		map.put("use_end", use_end);
		// add appends rather than replaces, so checking both boxes sends use_date twice, once as
		// "W" and once as "D".
		if (cbx_weekend.isChecked())
			map.add("use_date","W" );
		if (cbx_workdays.isChecked())
			map.add("use_date","D" );
		map.put("description", description);
		 try {
			// The tag holds the File set by onPickedPhoto. If put cannot find the file, the
			// exception is caught and the request is sent without the image.
			Object pic = iv_picture.getTag();
			if (pic != null) {
				File f_pic = (File) pic;
				if (f_pic != null)
					map.put("image", f_pic);
			}
			 
		 } catch (FileNotFoundException e) {
		 e.printStackTrace();
		 }
		 
		// The handler shows progress when the request starts. On success it reports, returns
		// RESULT_OK to the caller and closes the activity.
		api.post("/coupon/coupon/add/", map, new MezoneResponseHandler<String>(activity){

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(AddCouponActivity.this.activity,"添加成功");	
				setResult(RESULT_OK);		
				finish();
			}
		},false,false);

	}
	
	@Override
	public void onPickedPhoto(File file,Bitmap bm)
	{
		// A null bitmap leaves the previous picture and file untouched. Otherwise photoFiles is
		// emptied, so it holds just the new file.
		if (bm != null) {
			photoFiles.clear();
			photoFiles.add(file);
			iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_picture.setImageBitmap(bm);
			iv_picture.setTag(file);
		}
	}
	
	@Override
	public int getDisplayWidth() {
		return 300;
	}

	@Override
	public int getDisplayHeight() {
		return 200;
	}

	
}
