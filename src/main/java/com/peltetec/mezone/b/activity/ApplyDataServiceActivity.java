/*
 * Form to apply for the professional edition with a contact name and phone. initView installs a
 * phone filter and then prefills both fields from the server. The right title button checks both
 * fields and posts them, then closes with RESULT_OK once the server accepts.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_apply_data_service)
public class ApplyDataServiceActivity extends MeZone3BaseActivity {
	static final String[] TITLE = { "专业版申请", "提交" };
	@AbIocView
	EditText edt_contact_name;
	@AbIocView
	EditText edt_contact_phone;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		edt_contact_phone.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String content = dest.toString().substring(0, dstart) + source
						+ dest.toString().substring(dend, dest.toString().length());
				if (TextUtils.isEmpty(content) == false) {
					// Keeps the content only while it is still a prefix of a mobile number or of a
					// landline: 0, 2 or 3 digits, an optional hyphen, then a local part starting 1
					// to 9. For example "010-" passes, but "010-0" fails every pattern, so that
					// "0" is dropped.
					if (content.matches("^1$|^1[34578]$|^1[3-8]\\d{0,9}$") == false && // 手机号码(至多11位)
							// 电话号码(至多12位)
							content.matches("^0\\d{0,1}$|^0\\d{2,3}-?$|^0\\d{2,3}-?([1-9]\\d{0,4})?$|^0\\d{2,3}-?[1-9]\\d{5,7}|0\\d{2,3}-?([1-9]\\d{5,7})?$") == false) {
						source = "";
					}
				}
				return source;
			}
		} });
		// Runs after the filter is installed, and setText passes through it, so a stored phone
		// that is not a valid prefix is replaced by the empty string.
		fetchInfo();
	}

	void fetchInfo() {
		RequestParams params = new RequestParams();
		api.get("/statistics/pro/default/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					try {
						JSONObject jobj = new JSONObject(result);
						// Both keys are read before either field is set, so if one key is missing
						// the JSONException leaves both fields untouched.
						String phone = jobj.getString("phone");
						String contact = jobj.getString("contact");
						edt_contact_name.setText(contact);
						edt_contact_phone.setText(phone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, false, false);
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		String name = edt_contact_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ContentUtils.showMsg(activity, "请输入联系人");
		} else {
			String phone = edt_contact_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ContentUtils.showMsg(activity, "请输入联系电话");
			} else if (phone.matches("^1[34578]\\d{9}$") || phone.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$")) {
				RequestParams params = new RequestParams();
				params.put("contact", name);
				params.put("phone", phone);
				api.post("/statistics/pro/apply/", params, new MezoneResponseHandler<String>(activity) {
					@Override
					public void onSuccess(String result) {
						ContentUtils.showMsg(activity, "申请已提交成功");
						setResult(RESULT_OK);
						finish();
					}
				}, false, false);
			} else {
				ContentUtils.showMsg(activity, "请输入有效的联系电话");
			}
		}
	}
}
