/*
 * Form for applying for a router. initView fills in the contact name and phone from the activity
 * arguments and shows the last rejection reason. The right title button validates the fields and
 * posts them. The button stays unclickable while the request runs and becomes clickable again on
 * failure. On success the activity sets RESULT_OK and finishes.
 */
package com.peltetec.mezone.b.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

/**
 * 申请路由器：AdActivity 以 CODE_APPLY_ROUTER 打开，提交成功后返回 RESULT_OK，AdActivity 随即刷新路由器状态。
 * 联系人、电话、上次被拒的原因来自 AdActivity 的同名参数。
 */
@EActivity(R.layout.act_router_apply)
public class RouterApplyActivity extends MeZone3BaseActivity {

	public static final String[] TITLE = new String[] { "申请路由器", "提交" };

	@ActivityArg
	ShopInfo shopInfo;
	@ActivityArg
	String phoneNum;
	@ActivityArg
	String routerStatus;
	@ActivityArg
	String routerMsg;

	@AbIocView
	TextView tv_router_error;
	@AbIocView
	EditText edt_ad_name, edt_ad_phone, et_ad_needs; // 姓名，电话，备注

	@Override
	protected void initView() {
		super.initView();
		if (shopInfo != null && !TextUtils.isEmpty(shopInfo.getContact())) {
			edt_ad_name.setText(shopInfo.getContact());
		}
		if (!TextUtils.isEmpty(phoneNum)) {
			edt_ad_phone.setText(phoneNum);
		}
		// 上次申请被拒（C）时显示原因
		if ("C".equals(routerStatus) && !TextUtils.isEmpty(routerMsg)) {
			tv_router_error.setText(routerMsg);
			tv_router_error.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// Appending "" turns the Editable into a String. Nothing is trimmed, so text made only of
		// spaces counts as filled in.
		String name = edt_ad_name.getText() + "";
		String phone = edt_ad_phone.getText() + "";
		String desc = et_ad_needs.getText() + "";
		if (TextUtils.isEmpty(name)) {
			ContentUtils.showMsg(activity, "请输入姓名");
			return;
		} else if (TextUtils.isEmpty(phone)) {
			ContentUtils.showMsg(activity, "请输入手机号码");
			return;
		} else if (!phone.matches("^1[34578]\\d{9}$") && !phone.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$")) {
			ContentUtils.showMsg(activity, "请输入有效的电话号码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("name", name);
		// The remark is sent only when it is filled in.
		if (!TextUtils.isEmpty(desc)) {
			params.put("description", desc);
		}
		// Disabling the title button stops a second tap from sending another application while
		// this one is pending.
		getTitlebar().getLl_right().setClickable(false);
		api.post("/router/router_apply/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "您的申请正在处理中，请耐心等待");
				routerStatus = "N";
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				getTitlebar().getLl_right().setClickable(true);
			}
		}, false, false);
	}
}
