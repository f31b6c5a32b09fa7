package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

/**
 * 注册：手机号 + 服务器发送的验证码 + 密码，须同意许可协议。成功后带着新账号回到登录页。
 */
@EActivity(R.layout.user_register)
public class RegisterActivity extends MeZone3BaseActivity {

	public static final String[] TITLE = new String[] { "注册" };

	/** 两次获取验证码之间的秒数 */
	static final int CODE_INTERVAL = 60;

	@AbIocView
	EditText register_phone_edt;
	@AbIocView(click = "click")
	ImageView register_phone_num_delete;
	@AbIocView
	EditText register_phone_edt_code;
	@AbIocView(click = "click")
	TextView register_get_verification_code;
	@AbIocView
	EditText register_pwd;
	@AbIocView
	EditText register_pwd_confirm;
	@AbIocView
	CheckBox register_protocol_cbx;
	@AbIocView(click = "click")
	TextView register_protocol;
	@AbIocView(click = "click")
	Button register_next_step;

	int secondsLeft;
	Runnable countDown = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft > 0) {
				register_get_verification_code.setText(secondsLeft + "秒后重新获取");
				mHandler.postDelayed(this, 1000);
			} else {
				register_get_verification_code.setText("获取验证码");
				register_get_verification_code.setEnabled(true);
			}
		}
	};

	public void click(View v) {
		if (v == register_phone_num_delete) {
			register_phone_edt.setText("");
		} else if (v == register_get_verification_code) {
			getVerificationCode();
		} else if (v == register_protocol) {
			startActivity(new Intent(activity, MezoneProtocolActivity.class));
		} else if (v == register_next_step) {
			register();
		}
	}

	void getVerificationCode() {
		String phone = register_phone_edt.getText().toString();
		if (!phone.matches("^1[34578]\\d{9}$")) {
			ContentUtils.showMsg(activity, "请输入正确的手机号");
			return;
		}
		register_get_verification_code.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		api.post("/auth/sms_code/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "验证码已发送，请注意查收");
				secondsLeft = CODE_INTERVAL + 1;
				countDown.run();
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				register_get_verification_code.setEnabled(true);
			}
		});
	}

	void register() {
		final String phone = register_phone_edt.getText().toString();
		String code = register_phone_edt_code.getText().toString();
		final String pwd = register_pwd.getText().toString();
		String pwdConfirm = register_pwd_confirm.getText().toString();
		if (!phone.matches("^1[34578]\\d{9}$")) {
			ContentUtils.showMsg(activity, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ContentUtils.showMsg(activity, "请输入验证码");
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			ContentUtils.showMsg(activity, "请输入6~16位密码");
			return;
		}
		if (!pwd.equals(pwdConfirm)) {
			ContentUtils.showMsg(activity, "两次输入的密码不一致");
			return;
		}
		if (!register_protocol_cbx.isChecked()) {
			ContentUtils.showMsg(activity, "请阅读并同意蜜圈老板娘许可协议");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password_1", pwd);
		params.put("password_2", pwdConfirm);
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

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacks(countDown);
		}
		super.onDestroy();
	}
}
