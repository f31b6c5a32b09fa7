/*
 * Shows a scanned coupon and marks it used. The coupon arrives as an activity argument, and
 * initView fills the labels according to the coupon type. The use button posts the coupon's type
 * and id. Both a successful use and the title's left button go back to QrScanActivity and finish
 * this screen.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferenceCoupon;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.act_codedetail)
public class CodeDetailActivity extends MeZone3BaseActivity {
	static final String[] TITLE = new String[] { "优惠码验证"};
	@ActivityArg
	PreferenceCoupon coupon;
	@AbIocView
	TextView tv_name;
	@AbIocView
	TextView tv_type;
	@AbIocView
	TextView tv_date;
	@AbIocView
	TextView tv_days;
	@AbIocView
	TextView tv_time;
	@AbIocView
	LinearLayout line1;
	@AbIocView
	LinearLayout line2;
	@AbIocView
	LinearLayout llt_use_time;
	@AbIocView
	LinearLayout llt_valid_date;
	
	@AbIocView(click = "click")
	TextView tv_use;

	@Override
	protected void initView() {
		super.initView();
		// With no coupon nothing is filled. Type C shows subtype, validity, days and hours; types
		// P and D show only the type label and date and hide the other rows; any other type leaves
		// the layout as it is.
		if (coupon != null) {
			tv_name.setText(coupon.getName());
			String type = coupon.getType();
			if ("C".equals(type)) {

				String typeStr = null;
				// Only subtypes V and E have labels; any other subtype leaves tv_type untouched.
				if ("V".equals(coupon.getType_c())) {
					typeStr = "代金券";
				} else if ("E".equals(coupon.getType_c())) {
					typeStr = "体验券";
				}
				if (typeStr != null) {
					tv_type.setText(typeStr);
				}

				tv_date.setText(coupon.getValid_to());

				String days = "";
				// W and D can both be present, which gives both labels in that order; a null or
				// empty list leaves an empty string.
				ArrayList<String> useDate = coupon.getUse_date();
				if (useDate != null && useDate.contains("W")) {
					days += "周末    ";
				}
				if (useDate != null && useDate.contains("D")) {
					days += "工作日  ";
				}
				tv_days.setText(days);
				tv_time.setText(coupon.getUse_start() + " - " + coupon.getUse_end());

			} else if ("P".equals(type)) {
				tv_type.setText("促销活动");
				tv_date.setText(coupon.getValid_to());

				llt_valid_date.setVisibility(View.GONE);
				llt_use_time.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);

			} else if ("D".equals(type)) {
				tv_type.setText("lian");
				tv_date.setText(coupon.getValid_to());

				llt_valid_date.setVisibility(View.GONE);
				llt_use_time.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);

			}
		}

	}

	public void click(View v) {

		// Only a successful response changes the screen; the result is set before finish so the
		// caller receives RESULT_OK.
		if (v == tv_use) {
			RequestParams map = new RequestParams();
			map.put("type", coupon.getType());
			map.put("id", coupon.getId());
			api.post("/coupon/coupon/used/", map, new MezoneResponseHandler<String>(activity) {

				@Override
				public void onSuccess(String result) {
					ContentUtils.showMsg(activity, "优惠券使用成功！");
					setResult(RESULT_OK);
					startActivity(new Intent(activity, QrScanActivity.class));
					finish();
				}

			});
		}
	}

	@Override
	protected void onTitleLeftClick() {
		startActivity(new Intent(activity, QrScanActivity.class));
		finish();
	}
}
