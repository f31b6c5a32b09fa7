/*
 * Shows the details of one coupon code. On setup it reads the coupon id from the launching intent,
 * then requests the detail endpoint with that id. It fills seven labels from the returned
 * CouponDetail, each prefixed with its caption. fetchIntent must run before fetchDatas because the
 * request sends id, and initData calls them in that order.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CouponDetail;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

/**
 * 优惠码详情
 *
 */

@EActivity(R.layout.activity_phicomm_coupon_detail)
public class PhicommCouponDetail extends MeZone3BaseActivity {

	static final Object[] TITLE = { "优惠码详情" };

	@AbIocView(id = R.id.phicomm_detail_name)
	TextView phicomm_detail_name;
	@AbIocView(id = R.id.phicomm_detail_mobile_type)
	TextView phicomm_detail_mobile_type;
	@AbIocView(id = R.id.phicomm_detail_type)
	TextView phicomm_detail_type;
	@AbIocView(id = R.id.phicomm_detail_price)
	TextView phicomm_detail_price;
	@AbIocView(id = R.id.phicomm_detail_imei)
	TextView phicomm_detail_imei;
	@AbIocView(id = R.id.phicomm_detail_mobile_phone)
	TextView phicomm_detail_mobile_phone;
	@AbIocView(id = R.id.phicomm_detail_time)
	TextView phicomm_detail_time;

	/**
	 * Created once in initData and filled only with the id, so each detail request carries exactly
	 * that one parameter.
	 */
	RequestParams params;
	String id;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		params = new RequestParams();
		fetchIntent();
		fetchDatas();
	}

	public void fetchDatas() {

		// id is whatever the launching intent put under "id"; PhicommCouponFragment sets it from
		// the tapped coupon item before opening this screen.
		params.put("id", id);
		api.get("/phicomm/couponcode/detail/get/", params, new MezoneResponseHandler<CouponDetail>(activity) {

			@Override
			public void onSuccess(CouponDetail result) {
				phicomm_detail_name.setText("优惠码：" + result.getCode());
				phicomm_detail_mobile_type.setText("机型：" + result.getPhone_model());
				phicomm_detail_type.setText("码类型：" + result.getLevel());
				// The discount value is shown with the 元 unit, so a discount of 50 reads 优惠金额：50元.
				phicomm_detail_price.setText("优惠金额：" + result.getDiscount() + "元");
				phicomm_detail_imei.setText("IMEI号：" + result.getImei());
				phicomm_detail_mobile_phone.setText("手机号：" + result.getPhone());
				// All labels are set only in onSuccess, so if the request fails they keep their
				// layout defaults.
				phicomm_detail_time.setText("使用日期：" + result.getUse_time());
			}
		});
	}

	public void fetchIntent() {
		id = getIntent().getStringExtra("id");
	}

}
