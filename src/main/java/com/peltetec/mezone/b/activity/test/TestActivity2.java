/*
 * Sends the saved username and password, with client "b", to the login endpoint when the button is
 * tapped, and writes the success or failure text into tv.
 */
package com.peltetec.mezone.b.activity.test;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

/**
 * 用户登录测试：用保存的账号密码调用登录接口，显示服务器返回的结果。
 */
@EActivity(R.layout.test2)
public class TestActivity2 extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "用户登录测试" };

	@AbIocView(click = "onClick")
	Button btn_test2;
	@AbIocView
	TextView tv;

	public void onClick(View v) {
		super.onClick(v);
		RequestParams params = new RequestParams();
		// These are the "login" preferences that RegisterActivity writes after a successful
		// registration. A missing key gives an empty string.
		params.put("username", ContentUtils.getSharePreStr(activity, "login", "username", ""));
		params.put("password", ContentUtils.getSharePreStr(activity, "login", "password", ""));
		params.put("client", "b");
		api.post("/auth/login/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onSuccess(String result) {
				tv.setText("登录成功：" + result);
			}

			@Override
			public void onFailure(String error) {
				// The handler's default failure handling runs first, then the error text replaces
				// tv's content.
				super.onFailure(error);
				tv.setText("登录失败：" + error);
			}
		});
	}
}
