/*
 * Resets a forgotten password with two server calls. The code button checks the phone number and
 * posts it to the SMS endpoint. The title's right button then checks the whole form and posts the
 * phone, the code and both passwords. The code button stays disabled from the tap until either the
 * request fails or a once-a-second countdown on mHandler reaches zero. onDestroy drops any pending
 * tick.
 */
package com.peltetec.mezone.b.activity;

import android.text.TextUtils;
import android.view.View;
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
 * 找回密码：手机号 + 服务器发送的验证码 + 新密码。成功后返回 RESULT_OK，LoginActivity 据此清除保存的密码。
 */
@EActivity(R.layout.user_forgetpassword)
public class ForgetPassWordActivity extends MeZone3BaseActivity {

	public static final String[] TITLE = new String[] { "找回密码", "提交" };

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

	/**
	 * Seconds left before the code button is enabled again. onSuccess sets it and countDown
	 * decrements it.
	 */
	int secondsLeft;
	/**
	 * Each run decrements first. Starting from 61, it shows 60 at once, then reposts itself every
	 * second down to 1. When it reaches 0 it restores the label and enables the button again.
	 */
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
		}
	}

	void getVerificationCode() {
		String phone = register_phone_edt.getText().toString();
		// The pattern is a 1, then one of 3, 4, 5, 7 or 8, then nine digits, 11 in all. So
		// 13812345678 passes and 16612345678 does not.
		if (!phone.matches("^1[34578]\\d{9}$")) {
			ContentUtils.showMsg(activity, "请输入正确的手机号");
			return;
		}
		// Disabled before the request so that a second tap cannot ask for another code. Only
		// onFailure or the end of the countdown enables it again.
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
				// One more than the interval, because countDown decrements before it shows the
				// number.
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

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		RequestParams params = checkedForm();
		if (params == null) {
			return;
		}
		api.post("/auth/forget_password/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "密码重置成功，请重新登录");
				// RESULT_OK tells the caller that the reset went through.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/** The phone, code and password (6 to 16 characters, typed twice) as sent; null after a check's message. */
	RequestParams checkedForm() {
		String phone = register_phone_edt.getText().toString();
		String code = register_phone_edt_code.getText().toString();
		String pwd = register_pwd.getText().toString();
		String pwdConfirm = register_pwd_confirm.getText().toString();
		// The phone is checked again here, because it can be edited after the code was sent.
		if (!phone.matches("^1[34578]\\d{9}$")) {
			ContentUtils.showMsg(activity, "请输入正确的手机号");
			return null;
		}
		if (TextUtils.isEmpty(code)) {
			ContentUtils.showMsg(activity, "请输入验证码");
			return null;
		}
		// Lengths 6 and 16 are both accepted; 5 or 17 characters are rejected.
		if (pwd.length() < 6 || pwd.length() > 16) {
			ContentUtils.showMsg(activity, "请输入6~16位新密码");
			return null;
		}
		if (!pwd.equals(pwdConfirm)) {
			ContentUtils.showMsg(activity, "新密码和确认密码不一致");
			return null;
		}
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password_1", pwd);
		params.put("password_2", pwdConfirm);
		return params;
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// Removing the pending tick keeps countDown from touching the views after the screen
			// is gone.
			mHandler.removeCallbacks(countDown);
		}
		super.onDestroy();
	}
}
