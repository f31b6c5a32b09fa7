/*
 * Checks the user's login password with the server before the calling screen may go on. The right
 * title action reads the typed password and rejects blank or short input with a toast. Otherwise
 * it posts the password to the check endpoint, shows progress while the request runs, and on
 * success returns RESULT_OK and closes.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.act_passwordcheck)
public class PasswordCheckActivity extends MeZone3BaseActivity {

	static final String[] TITLE = { "修改手势密码", "下一步" };

	@AbIocView
	EditText et_password;

	String username;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		username = ContentUtils.getSharePreStr(activity, "login", "username", "");
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		String pass = et_password.getText().toString();

		if (TextUtils.isEmpty(pass)) {
			ContentUtils.showMsg(activity, "请输入登录密码");
			return;
		}

		// Blank input is caught first, so this only sees non-empty text; for example "12345" (5
		// characters) is rejected and "123456" passes.
		if (pass.length() < 6) {
			ContentUtils.showMsg(activity, "密码长度至少6位");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("password", pass);

		api.post("/auth/check_password/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "登录密码校验成功！");
				// The caller started this screen for a result and reads RESULT_OK as a passed
				// check; finish is called only on success, so after a failed check the user stays
				// here to retry.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

}
