/*
 * Builds a form for adding or editing a store promotion and posts it to the server. Five options
 * each pair a spend threshold with a reward: a discount, money off, a voucher, or one of two gift
 * types. Check, text and focus listeners keep exactly one option selected and rebuild the
 * promotion title from its fields. The save button in the title bar validates the form step by
 * step and stops at the first problem, showing its message. Each put* helper adds its own request
 * fields. The voucher list is loaded once at start-up, and the picked image is kept in the image
 * view's tag until submit.
 */
package com.peltetec.mezone.b.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ListCoupon;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.DateSelectFragment;
import com.peltetec.mezone.b.view.VoucherDialog;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

@EActivity(R.layout.act_add_sales_promotion)
@SuppressWarnings("deprecation")
public class AddSalesPromotionActivity extends BasePickPhotoActivity {
	static final String[] TITLE = { "添加促销活动", "保存" };
	/**
	 * Passed in as the mode argument; in edit mode the save request also sends the id of the
	 * coupon argument and goes to the update endpoint.
	 */
	public static final int MODE_ADD = 1001;
	public static final int MODE_EDIT = 1002;
	@AbIocView(click = "onClick")
	TextView tv_promotion_title, tv_end_date, tv_mark, tv_promotion_voucher;
	@AbIocView(click = "onClick")
	ImageView iv_picture;
	@AbIocView(click = "onClick")
	EditText edt_promotion11, edt_promotion12, edt_promotion21,
			edt_promotion22, edt_promotion31, edt_promotion41,
			edt_promotion42, edt_promotion51, edt_promotion52,
			edt_promotion_detail;
	@AbIocView
	RadioButton rb_promotion11, rb_promotion21, rb_promotion31, rb_promotion41,
			rb_promotion51;
	DateSelectFragment dateStartFragment, dateEndFragment;
	CompoundButton.OnCheckedChangeListener checkListener;
	TextWatcher textChangeListener;
	View.OnFocusChangeListener focusChangeListener;
	/**
	 * Set only on edt_promotion12, the discount rate field of option 1.
	 */
	InputFilter[] zhekouFilter;

	@ActivityArg
	int mode;
	// 编辑要修改的
	@ActivityArg
	PreferenceCoupon coupon;
	/**
	 * Filled only at submit, with the current time, to build valid_from.
	 */
	Calendar dateStart;
	Calendar dateEnd;
	/**
	 * Voucher list from the server; it stays null until the request answers, and the voucher click
	 * handles that case.
	 */
	ListCoupon lCoupon;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Sets the default end date before the voucher request starts and before the discount
		// field gets its filter.
		initCalendars();
		fetchCouponList();
		zhekouFilter = new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Rebuilds the text as it would read after the edit by putting source in place of
				// dest between dstart and dend, so the whole result is checked, not just the typed
				// characters.
				String content = dest.toString().substring(0, dstart)
						+ source
						+ dest.toString().substring(dend,
								dest.toString().length());
				if (!TextUtils.isEmpty(content)) {
					// Accepts one digit 1-9 with an optional point and at most one decimal, or 0
					// with the same optional tail. For example "8", "8.5", "0." and "0.5" pass,
					// while "10" and "8.55" do not.
					String reg1 = "^[1-9]$|^[1-9]([\\.]\\d{0,1})$|^[0]([\\.]\\d{0,1})?$";
					if (!content.matches(reg1)) {
						// Returning an empty string drops the inserted text, so the field keeps
						// its old value.
						source = "";
					}
				}
				return source;
			}
		} };
		
		edt_promotion12.setFilters(zhekouFilter);
	}
	
	void initCalendars() {
		Date date = new Date();
		dateEnd = Calendar.getInstance();
		// The long literal 30l makes the whole product a long; 5,184,000,000 ms (60 days) would
		// overflow an int.
		long day60 = 30l * 24 * 3600 * 1000 * 2;
		long endTime = date.getTime() + day60;
		Date dateEnd1 = new Date(endTime);
		dateEnd.setTime(dateEnd1);
		// Calendar months start at 0, hence the +1; month and day are not zero-padded. The same
		// format is used for valid_from at submit.
		String endDate = new StringBuilder()
				.append(dateEnd.get(Calendar.YEAR)).append("-")
				.append(dateEnd.get(Calendar.MONTH) + 1)
				.append("-").append(dateEnd.get(Calendar.DAY_OF_MONTH))
				.toString();
		tv_end_date.setText(endDate);
	}

	@Override
	protected void initView() {
		super.initView();
		edt_promotion_detail.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the scrolling parent from taking the touch so the multi-line detail field
				// can scroll itself; returning false lets the EditText still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Only the title is pre-filled in edit mode, and any later change to an option field
		// rebuilds it.
		if (mode == MODE_EDIT) {
			getTitlebar().getTv_title().setText("编辑促销活动");
			if (coupon != null) {
				tv_promotion_title.setText(coupon.getName());
			}
		}
		addListener();
		// The picked end date is shown as-is and later read back from tv_end_date as valid_to.
		dateEndFragment = new DateSelectFragment("结束日期") {
			@Override
			public void onSelected(String date) {
				tv_end_date.setText(date);
				hasModified = true;
			}
		};
		Spanned temp = Html
				.fromHtml("<font color=#bebebe>备注：满0元打8折表示</font> <font color=#91ce4c>全场8折优惠</font>"
						+ "<font color=#bebebe>，满0元减10元表示</font><font color=#91ce4c>下单立减10元</font>"
						+ "<font color=#bebebe>，满0元返10元代金券表示</font><font color=#91ce4c>下单立返10元代金券</font>"
						+ "<font color=#bebebe>，满(加)0元送精美小礼品表示</font><font color=#91ce4c>买就送精美小礼品</font>");
		tv_mark.setText(temp);
		initImageView();
	}
	
	
	/**
	 * Sets the image height from its measured width once the first layout is done, keeping the
	 * DEFAULT_IMG_ASPECT_X:Y ratio.
	 */
	void initImageView() {
		iv_picture.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean hasMeasured = false;

					@Override
					public void onGlobalLayout() {
						if (!hasMeasured) {
							ViewGroup.LayoutParams params = iv_picture.getLayoutParams();
							int displayWidth = iv_picture.getMeasuredWidth();
							// Multiplying before dividing keeps integer precision; with a 3:2
							// ratio and a width of 600, the height is 600*2/3 = 400.
							int displayHeight = DEFAULT_IMG_ASPECT_Y * displayWidth
									/ DEFAULT_IMG_ASPECT_X;
							params.height = displayHeight;
							iv_picture.setLayoutParams(params);
							// setLayoutParams starts another layout pass, so the flag and the
							// listener removal keep the resize from running more than once.
							hasMeasured = true;
							iv_picture.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});
	}
	
	/**
	 * Asks for the first page of type V coupons; the cached and the network results both overwrite
	 * lCoupon, so the later one wins.
	 */
	void fetchCouponList() {
		RequestParams map = new RequestParams();
		map.put("page", 1);
		map.put("type", "V");
		api.get("/coupon/coupon/", map,
				new MezoneResponseHandler<ListCoupon>(this.activity) {
					@Override
					public boolean onCacheSuccess(ListCoupon result) {
						lCoupon = result;
						return true;
					}

					@Override
					public void onSuccess(ListCoupon result) {
						lCoupon = result;
					}
				});
	}

	/**
	 * Writes a title only for the checked option; with no option checked the current title is left
	 * alone.
	 */
	void notifyTitleChange() {
		String title = "";
		if (rb_promotion11.isChecked()) {
			String s1 = edt_promotion11.getText().toString();
			String s2 = edt_promotion12.getText().toString();
			title = "满" + getSpaceString(s1) + "元，打" + getSpaceString(s2)
					+ "折";
		} else if (rb_promotion21.isChecked()) {
			String s1 = edt_promotion21.getText().toString();
			String s2 = edt_promotion22.getText().toString();
			title = "满" + getSpaceString(s1) + "元，减" + getSpaceString(s2)
					+ "元";
		} else if (rb_promotion31.isChecked()) {
			String s1 = edt_promotion31.getText().toString();
			String s2 = tv_promotion_voucher.getText().toString();
			// The voucher option uses the chosen voucher's name from tv_promotion_voucher instead
			// of a second field.
			title = "满" + getSpaceString(s1) + "元，返" + getSpaceString(s2);
		} else if (rb_promotion41.isChecked()) {
			String s1 = edt_promotion41.getText().toString();
			String s2 = edt_promotion42.getText().toString();
			title = "满" + getSpaceString(s1) + "元，送" + getSpaceString(s2);
		} else if (rb_promotion51.isChecked()) {
			String s1 = edt_promotion51.getText().toString();
			String s2 = edt_promotion52.getText().toString();
			title = "满" + getSpaceString(s1) + "元，送" + getSpaceString(s2);
		}
		if (!TextUtils.isEmpty(title)) {
			tv_promotion_title.setText(title);
		}
	}
	
	/**
	 * Four spaces keep a visible gap in the title for a field that is still empty.
	 */
	String getSpaceString(String s) {
		return TextUtils.isEmpty(s) ? "    " : s;
	}

	@Override
	public void onClick(View v) {
		if (v == tv_end_date) {
			// Removes any earlier end-date picker with the same tag before showing a new one.
			Fragment prevFragment = fm.findFragmentByTag("dateend");
			if (prevFragment != null) {
				fm.beginTransaction().remove(prevFragment).commit();
			}
			dateEndFragment.show(dateEnd, fm, "dateend");
		} else if (v == tv_promotion_voucher) {
			// Checking option 3 runs the check listener, which clears the other options and
			// focuses the threshold field.
			rb_promotion31.setChecked(true);
			if (lCoupon == null || lCoupon.getItems() == null
					|| lCoupon.getItems().size() == 0) {
				ContentUtils.showMsg(activity, "没有查询到有效的代金券");
			} else {
				VoucherDialog voucherDialog = new VoucherDialog(activity,
						lCoupon.getItems()) {
					@Override
					public void onItemCouponClick(int position,
							PreferenceCoupon c) {
						tv_promotion_voucher.setText(c.getName());
						// The chosen coupon object is kept in the tag; putCouponContent reads its
						// id at submit.
						tv_promotion_voucher.setTag(c);
						notifyTitleChange();
					}
				};
				voucherDialog.show();
			}
		} else if (v == iv_picture) {
			pickImage();
		}
	}
	
	/**
	 * Like the other put* helpers, returns null on success or a message for the user; options 1-4
	 * send F and option 5 sends A.
	 */
	String putTypeC(RequestParams map) {
		if (rb_promotion11.isChecked() || rb_promotion21.isChecked()
				|| rb_promotion31.isChecked() || rb_promotion41.isChecked()) {
			map.put("type_c", "F");
		} else if (rb_promotion51.isChecked()) {
			map.put("type_c", "A");
		} else {
			return "请选择一项优惠方式";
		}
		return null;
	}
	
	String putCouponCondition(RequestParams map) {
		EditText et = null;
		try {
			if (rb_promotion11.isChecked()) {
				et = edt_promotion11;
			} else if (rb_promotion21.isChecked()) {
				et = edt_promotion21;
			} else if (rb_promotion31.isChecked()) {
				et = edt_promotion31;
			} else if (rb_promotion41.isChecked()) {
				et = edt_promotion41;
			} else if (rb_promotion51.isChecked()) {
				et = edt_promotion51;
			}
			if (et == null) {
				return "请选择一项优惠方式";
			}
			String str_price = et.getText().toString();
			if (TextUtils.isEmpty(str_price)) {
				return "请输入优惠条件";
			}
			// Focusing the field also runs the focus listener, which re-checks the same option.
			et.requestFocus();
			// Only whole numbers are accepted; input such as "12.5" throws NumberFormatException,
			// and its message is returned and shown as the error.
			int price = Integer.parseInt(str_price);
			map.put("condition", price);
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}
	
	/**
	 * Options 4 and 5 both send G; they differ only in type_c.
	 */
	String putTypeP(RequestParams map) {
		if (rb_promotion11.isChecked()) {
			map.put("type_p", "D");
		} else if (rb_promotion21.isChecked()) {
			map.put("type_p", "M");
		} else if (rb_promotion31.isChecked()) {
			map.put("type_p", "R");
		} else if (rb_promotion41.isChecked()) {
			map.put("type_p", "G");
		} else if (rb_promotion51.isChecked()) {
			map.put("type_p", "G");
		} else {
			return "请选择一项优惠方式";
		}
		return null;
	}
	
	/**
	 * The voucher option sends the coupon id under "coupon", and every other option sends its
	 * second field's text under "preferential".
	 */
	String putCouponContent(RequestParams map) {
		String couponId = null;
		EditText et = null;
		if (rb_promotion11.isChecked()) {
			et = edt_promotion12;
		} else if (rb_promotion21.isChecked()) {
			et = edt_promotion22;
		} else if (rb_promotion31.isChecked()) {
			if (tv_promotion_voucher.getTag() == null) {
				return "请选择一张代金券";
			}
			PreferenceCoupon c = (PreferenceCoupon) tv_promotion_voucher
					.getTag();
			couponId = c.getId();
		} else if (rb_promotion41.isChecked()) {
			et = edt_promotion42;
		} else if (rb_promotion51.isChecked()) {
			et = edt_promotion52;
		} else {
			return "请选择一项优惠方式";
		}
		if (et == null) {
			if (TextUtils.isEmpty(couponId)) {
				return "请选择一张代金券";
			} else {
				map.put("coupon", couponId);
			}
		} else {
			// couponId is reused here to hold the field's text, not an id.
			couponId = et.getText().toString();
			if (TextUtils.isEmpty(couponId)) {
				et.requestFocus();
				return "请输入优惠内容";
			} else {
				map.put("preferential", couponId);
			}
		}
		return null;
	}
	
	/**
	 * Wires the five options as a manual single choice and links each option field to its option.
	 */
	private void addListener() {
		checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					hasModified = true;
					if (buttonView == rb_promotion11) {
						// Unchecking the others calls this listener again with isChecked false,
						// which does nothing, so there is no loop.
						rb_promotion21.setChecked(false);
						rb_promotion31.setChecked(false);
						rb_promotion41.setChecked(false);
						rb_promotion51.setChecked(false);
						edt_promotion11.requestFocus();
						notifyTitleChange();
					} else if (buttonView == rb_promotion21) {
						rb_promotion11.setChecked(false);
						rb_promotion31.setChecked(false);
						rb_promotion41.setChecked(false);
						rb_promotion51.setChecked(false);
						edt_promotion21.requestFocus();
						notifyTitleChange();
					} else if (buttonView == rb_promotion31) {
						rb_promotion11.setChecked(false);
						rb_promotion21.setChecked(false);
						rb_promotion41.setChecked(false);
						rb_promotion51.setChecked(false);
						edt_promotion31.requestFocus();
						notifyTitleChange();
					} else if (buttonView == rb_promotion41) {
						rb_promotion11.setChecked(false);
						rb_promotion31.setChecked(false);
						rb_promotion21.setChecked(false);
						rb_promotion51.setChecked(false);
						edt_promotion41.requestFocus();
						notifyTitleChange();
					} else if (buttonView == rb_promotion51) {
						rb_promotion11.setChecked(false);
						rb_promotion31.setChecked(false);
						rb_promotion41.setChecked(false);
						rb_promotion21.setChecked(false);
						edt_promotion51.requestFocus();
						notifyTitleChange();
					}
				}
			}
		};
		rb_promotion11.setOnCheckedChangeListener(checkListener);
		rb_promotion21.setOnCheckedChangeListener(checkListener);
		rb_promotion31.setOnCheckedChangeListener(checkListener);
		rb_promotion41.setOnCheckedChangeListener(checkListener);
		rb_promotion51.setOnCheckedChangeListener(checkListener);
		// Every option field and the detail field mark the form modified and rebuild the title
		// after each change.
		textChangeListener = new TextWatcher() {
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
				hasModified = true;
				notifyTitleChange();
			}
		};
		edt_promotion11.addTextChangedListener(textChangeListener);
		edt_promotion12.addTextChangedListener(textChangeListener);
		edt_promotion21.addTextChangedListener(textChangeListener);
		edt_promotion22.addTextChangedListener(textChangeListener);
		edt_promotion31.addTextChangedListener(textChangeListener);
		edt_promotion41.addTextChangedListener(textChangeListener);
		edt_promotion42.addTextChangedListener(textChangeListener);
		edt_promotion51.addTextChangedListener(textChangeListener);
		edt_promotion52.addTextChangedListener(textChangeListener);
		edt_promotion_detail.addTextChangedListener(textChangeListener);

		// Focusing a field selects its option; the voucher choice is a TextView and is selected in
		// onClick instead.
		focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (v == edt_promotion11 || v == edt_promotion12) {
						rb_promotion11.setChecked(true);
					} else if (v == edt_promotion21 || v == edt_promotion22) {
						rb_promotion21.setChecked(true);
					} else if (v == edt_promotion31) {
						rb_promotion31.setChecked(true);
					} else if (v == edt_promotion41 || v == edt_promotion42) {
						rb_promotion41.setChecked(true);
					} else if (v == edt_promotion51 || v == edt_promotion52) {
						rb_promotion51.setChecked(true);
					}
				}
			}
		};
		edt_promotion11.setOnFocusChangeListener(focusChangeListener);
		edt_promotion12.setOnFocusChangeListener(focusChangeListener);
		edt_promotion21.setOnFocusChangeListener(focusChangeListener);
		edt_promotion22.setOnFocusChangeListener(focusChangeListener);
		edt_promotion31.setOnFocusChangeListener(focusChangeListener);
		edt_promotion41.setOnFocusChangeListener(focusChangeListener);
		edt_promotion42.setOnFocusChangeListener(focusChangeListener);
		edt_promotion51.setOnFocusChangeListener(focusChangeListener);
		edt_promotion52.setOnFocusChangeListener(focusChangeListener);
	}

	@Override
	public void onPickedPhoto(File file, Bitmap bm) {
		if (bm != null) {
			// Only the latest picked photo is kept in the list and in the image view's tag.
			photoFiles.clear();
			photoFiles.add(file);
			iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_picture.setImageBitmap(bm); // 显示
			iv_picture.setTag(file);
		}
	}

	@Override
	public int getDisplayWidth() {
		// Fixed size that this class reports through getDisplayWidth and getDisplayHeight.
		return 300;
	}

	@Override
	public int getDisplayHeight() {
		return 200;
	}

	@Override
	protected void onTitleRightClick() {
		// Validation order: title, end date, option type, threshold, reward type, reward content,
		// detail. The image is optional.
		super.onTitleRightClick();
		RequestParams map = new RequestParams();
		String name = tv_promotion_title.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ContentUtils.showMsg(activity, "请输入促销活动标题");
			return;
		} else {
			map.add("name", name);
		}
		map.add("type", "P");
		String valid_to = tv_end_date.getText().toString();
		if (TextUtils.isEmpty(valid_to)) {
			ContentUtils.showMsg(activity, "请选择有效期");
			return;
		}
		// The start date is always the day of submission.
		Date date = new Date();
		dateStart = Calendar.getInstance();
		dateStart.setTime(date);
		String start = new StringBuilder()
				.append(dateStart.get(Calendar.YEAR)).append("-")
				.append(dateStart.get(Calendar.MONTH) + 1)
				.append("-").append(dateStart.get(Calendar.DAY_OF_MONTH))
				.toString();
		map.put("valid_from", start);
		map.put("valid_to", valid_to);
		// Each helper may already have added fields to map before a later one fails, but the
		// request is not sent in that case.
		String msg = putTypeC(map);
		if (msg != null) {
			ContentUtils.showMsg(activity, msg);
			return;
		}
		msg = putCouponCondition(map);
		if (msg != null) {
			ContentUtils.showMsg(activity, msg);
			return;
		}
		msg = putTypeP(map);
		if (msg != null) {
			ContentUtils.showMsg(activity, msg);
			return;
		}
		msg = putCouponContent(map);
		if (msg != null) {
			ContentUtils.showMsg(activity, msg);
			return;
		}
		String description = edt_promotion_detail.getText().toString();
		if (TextUtils.isEmpty(description)) {
			ContentUtils.showMsg(activity, "请输入促销活动详情");
			return;
		} else {
			map.put("description", description);
		}
		// The image is sent only if a photo was picked. A missing file raises
		// FileNotFoundException in the request parameters; it is only printed, and the request
		// goes on without the image.
		try {
			Object tag = iv_picture.getTag();
			if (tag != null) {
				File f_pic = (File) tag;
				if (f_pic != null) {
					map.put("image", f_pic);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String url;
		if (mode == MODE_EDIT) {
			// Relies on the coupon argument being present in edit mode.
			map.put("id", coupon.getId());
			url = "/coupon/promotion/update/";
		} else {
			url = "/coupon/promotion/add/";
		}
		api.post(url, map, new MezoneResponseHandler<String>(this.activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}
			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, mode == MODE_EDIT ? "编辑成功"
						: "添加成功");
				// RESULT_OK tells the calling screen that a promotion was added or changed.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
