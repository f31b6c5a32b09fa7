/*
 * Registration screen that reuses its parent's phone, code and password form. checkedForm
 * validates the fields and builds the request; this class adds the agreement check and the
 * register call. On success the phone and password go into the "login" preferences, and the login
 * screen is started.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

/**
 * 注册：手机号 + 服务器发送的验证码 + 密码，须同意许可协议。成功后带着新账号回到登录页。
 * 验证码与表单检查同找回密码。
 */
@EActivity(R.layout.user_register)
public class RegisterActivity extends ForgetPassWordActivity {

	public static final String[] TITLE = new String[] { "注册" };

	@AbIocView
	CheckBox register_protocol_cbx;
	@AbIocView(click = "click")
	TextView register_protocol;
	@AbIocView(click = "click")
	Button register_next_step;

	@Override
	public void click(View v) {
		// The parent handles its own views first, then this class handles the agreement link and
		// the submit button.
		super.click(v);
		if (v == register_protocol) {
			startActivity(new Intent(activity, MezoneProtocolActivity.class));
		} else if (v == register_next_step) {
			register();
		}
	}

	void register() {
		RequestParams params = checkedForm();
		// A null result means the parent's checks failed, and nothing is sent.
		if (params == null) {
			return;
		}
		// The agreement is checked after the form, so form errors are shown first.
		if (!register_protocol_cbx.isChecked()) {
			ContentUtils.showMsg(activity, "请阅读并同意蜜圈老板娘许可协议");
			return;
		}
		// These values are read when the form is submitted, so the success handler saves exactly
		// what was sent even if the fields change meanwhile.
		final String phone = register_phone_edt.getText().toString();
		final String pwd = register_pwd.getText().toString();
		api.post("/auth/register/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "注册成功");
				// 登录页从这里读出新账号并填好
				ContentUtils.putSharePre(activity, "login", "username", phone);
				ContentUtils.putSharePre(activity, "login", "password", pwd);
				startActivity(new Intent(activity, LoginActivity.class));
				finish();
			}
		});
	}
}
