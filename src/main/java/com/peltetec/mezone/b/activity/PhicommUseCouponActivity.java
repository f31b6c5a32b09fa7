/*
 * Shows the details of one coupon code and lets the user redeem it. The code is looked up by the
 * id passed in the launching intent. The IMEI is typed in or filled from a QR scan, and the phone
 * number is optional. Both are checked before the use request is posted. The detail and use
 * requests share one RequestParams, so the use call also carries the id. On success the caller's
 * result becomes RESULT_OK and a dialog appears whose OK button closes the screen.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CouponDetail;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.CoupnDialog;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

/**
 * 使用优惠码
 */
@EActivity(R.layout.activity_phicomm_use_coupon)
public class PhicommUseCouponActivity extends MeZone3BaseActivity {
	/**
	 * Request code that tags the QR scanner launch, so onActivityResult can tell its result apart.
	 */
	public final static int CODE_PHICOM_COUPON_QR = 1300; //优惠码二维码


	@AbIocView(id = R.id.phicomm_usecoupon_name)
	TextView phicomm_usecoupon_name; //优惠码  名字
	@AbIocView(id = R.id.phicomm_usecoupon_mobile_type)
	TextView phicomm_usecoupon_mobile_type; //手机型号
	@AbIocView(id = R.id.phicomm_usecoupon_type)
	TextView phicomm_usecoupon_type; //优惠码  码类型
	@AbIocView(id = R.id.phicomm_usecoupon_price)
	TextView phicomm_usecoupon_price; //优惠码  金额数
	@AbIocView(id = R.id.phicomm_usecoupon_imei)
	EditText phicomm_usecoupon_imei; //IMEI号码
	@AbIocView(id = R.id.phicomm_usecoupon_phone)
	EditText phicomm_usecoupon_phone; //手机号
	@AbIocView(id = R.id.img_phicomm_use, click = "click")
	ImageView img_phicomm_use; //使用
	@AbIocView(id = R.id.phicomm_usecoupon_qr_code, click = "click")
	ImageView phicomm_usecoupon_qr_code; //二维码

	static final Object[] TITLE = new Object[]{"使用优惠码"};

	/**
	 * Filled with the id by fetchDatas and later with IMEI, phone and code by useCoupon, so the
	 * use request posts all four values.
	 */
	RequestParams params;
	/**
	 * code, model and price come from the detail response; imei and phone are read from the fields
	 * by checkAllEdit just before each use request.
	 */
	String id, code, model, imei, phone, price;

	CoupnDialog coupndialog;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Must exist before fetchDatas runs, because that method puts the id into it.
		params = new RequestParams();
		fetchIntent();
		fetchDatas();
	}

	@Override
	protected void initView() {
		super.initView();
		//手机号码11位验证
		phicomm_usecoupon_phone.setFilters(new InputFilter[]{new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
									   int dend) {
				// Rebuilds the text the field would hold after this edit (kept prefix, new input,
				// kept suffix), so the whole result is tested rather than only the inserted
				// characters.
				String sourceStr = dest.toString().substring(0, dstart)
						+ source + dest.toString().substring(dend, dest.toString().length());
				// Accepts a prefix of a mobile number: a lone 1, or 1 followed by a digit from 3
				// to 8 and up to nine more digits, so at most 11 digits. Example: typing 2 after 1
				// gives "12", which fails, so the edit is dropped; "138" passes. Emptying the
				// field is always allowed.
				if(!TextUtils.isEmpty(sourceStr) &&!sourceStr.matches("^1$|^1[34578]$|^1[3-8]\\d{0,9}$")) {
					// Returning an empty string cancels the edit and leaves the field as it was.
					return "";
				}
				return source;
			}

		}});
	}

	public void fetchDatas() {
		params.put("id", id);
		api.get("/phicomm/couponcode/detail/get/", params, new MezoneResponseHandler<CouponDetail>(activity) {
			@Override
			public void onSuccess(CouponDetail result) {
				// Kept for the use request and for the text of the success dialog.
				code = result.getCode();
				model = result.getPhone_model();
				price = result.getDiscount();
				phicomm_usecoupon_name.setText("优惠码："+code);
				phicomm_usecoupon_mobile_type.setText("机型："+result.getPhone_model());
				phicomm_usecoupon_type.setText("码类型："+result.getLevel());
				phicomm_usecoupon_price.setText("优惠金额："+result.getDiscount()+"元");
			}
		});
	}

	public void fetchIntent() {
		id = getIntent().getStringExtra("id");
	}

	public void useCoupon() {
		// imei and phone come from checkAllEdit, which click runs first; code is set only once the
		// detail request has succeeded.
		params.put("IMEI", imei);
		params.put("phone", phone);
		params.put("code", code);
		api.post("/phicomm/couponcode/use/", params, new MezoneResponseHandler<String>(activity) {
			String title = "", coupon = "";
			String mobile_model = "购买";
			@Override
			public void onSuccess(String result) {
				// Set before the dialog appears, so the caller gets RESULT_OK even if the screen
				// is left some other way.
				setResult(RESULT_OK);
				title = "优惠码使用成功！";
				coupon = "你已成功使用";
				mobile_model = "优惠码购买"+model+"手机，享受了优惠机款"+price+"元";
				coupndialog = new CoupnDialog(PhicommUseCouponActivity.this, screenWidth, title, coupon, mobile_model, code) {

					@Override
					public void clickOK() {
						finish();
					}
				};
				coupndialog.show();
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Returns true only when the IMEI is exactly 15 digits and the phone is either empty or 11
	 * digits starting with 13, 14, 15, 17 or 18. Otherwise it shows the message for the first rule
	 * that fails. Example: a 14-digit IMEI shows the 15-digit message and returns false.
	 */
	public boolean checkAllEdit() {
		boolean isAllEdit = false;
		imei = phicomm_usecoupon_imei.getText().toString();
		phone = phicomm_usecoupon_phone.getText().toString();

		if (TextUtils.isEmpty(imei)) {
			ContentUtils.showMsg(this, "IMEI号不能为空");
		} else {
			if (!imei.matches("[0-9]{15}")) {
				ContentUtils.showMsg(this, "IMEI号由15位数字组成");
			} else if(!TextUtils.isEmpty(phone)&&!phone.matches("^1[34578]\\d{9}$")) {
				ContentUtils.showMsg(this, "手机号无效");
			} else {
				isAllEdit = true;
			}
		}
		return isAllEdit;
	}

	public void click(View v) {
		if (v == img_phicomm_use) {//使用
			if (checkAllEdit()) {
				useCoupon();
			}
		} else if (v == phicomm_usecoupon_qr_code) {//二维码
			Intent intent = new Intent(activity, QrScanActivity.class);
			intent.putExtra("is_from_phicomm_coupon", true);
			startActivityForResult(intent, CODE_PHICOM_COUPON_QR);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan started from click fills the field; the scanned text goes into
		// the IMEI field and is not checked until the next use tap.
		if(resultCode==RESULT_OK && requestCode == CODE_PHICOM_COUPON_QR) {
			String codeStr = data.getStringExtra("phicomm_coupon_qr_code");
			phicomm_usecoupon_imei.setText(codeStr);
		}
	}

}
