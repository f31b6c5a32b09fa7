/*
 * Runs the login screen. On create it starts a background version check, then fills the phone and
 * password fields from the "login" preferences unless the intent asks to clear them, and wires the
 * clear icons. The login button shows an update dialog when the version check found a new app;
 * otherwise it goes straight to validation and a POST to /auth/login/. On success it saves the
 * credentials and cooperation flag, starts PushService with the returned xmpp account, and opens
 * MainActivity. The version-check fields are written by the response callback and only read when
 * the button is tapped.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.services.PushService;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.utils.Downloader;
import com.peltetec.mezone.b.utils.StringUtil;
import com.peltetec.mezone.b.view.AppUpdateDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */

public class LoginActivity extends MeZone3BaseActivity {

	/**
	 * Request code for the forgot-password screen; onActivityResult matches it to clear the stored
	 * password.
	 */
	static final int REQUEST_CODE_FORGET_PWD = 1007;
	
	@AbIocView(id = R.id.edt_tel)
	EditText edit_tel;																// 手机号输入框

	@AbIocView(id = R.id.edt_pass)
	EditText edit_pass;																// 密码输入框

	@AbIocView(id = R.id.btn_login, click = "login")
	Button btn_login;																// 登录按钮

	@AbIocView(click = "forget_pass", id = R.id.tv_forget_pass)
	TextView tv_forget;																// 忘记密码

	@AbIocView(click = "forget_pass", id = R.id.tv_register_user)
	TextView tv_reg;																// 注册

	/**
	 * Clears only the password; iv_delete clears both phone and password. Both icons route through
	 * forget_pass.
	 */
	@AbIocView(click = "forget_pass", id = R.id.iv_delete1)
	ImageView iv_delete1;

	@AbIocView(click = "forget_pass", id = R.id.iv_delete)
	ImageView iv_delete;

	@AbIocView(id = R.id.tv_cooperater)
	TextView tv_cooperater;

	/**
	 * These fields, together with has_app, url, is_update and content, are filled by the
	 * version-check response; until it arrives has_app is false, so a tap goes straight to login.
	 */
	String	version,client,platform;
	boolean	has_app	= false;
	String	url	= null;
	boolean	is_update = false;
	String content= null;
	String iscoorperation;

	Downloader		downloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is sent before the layout is set; its result is used only later, when the
		// login button is tapped.
		getAppVersionCheck();
		exitWithOutMe();
		// The calls after this use the view fields, so they run after the layout is set.
		setContentView(R.layout.user_login);
		autoSetUsername();
		initEditListener();
		showCooperationText();
	}
	
	void showCooperationText() {
		iscoorperation = ContentUtils.getSharePreStr(activity, "login", "cooperation");
			// Only the value "PM", saved from third_type at the last successful login, shows the
			// cooperation text.
			if ("PM".equals(iscoorperation) ) {
				tv_cooperater.setVisibility(View.VISIBLE);
			}
	}

	public  void initEditListener() {
		// The clear icon shows only while the field has focus and is non-empty; losing focus
		// always hides it.
		edit_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText edit = (EditText) v;
				if (hasFocus) {
					if (!StringUtil.isEmpty(edit.getText().toString())) {
						iv_delete.setVisibility(View.VISIBLE);
					} else {
						iv_delete.setVisibility(View.INVISIBLE);
					}
				} else {
					iv_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		edit_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// After every edit the icon follows the text length, so typing or deleting updates
				// it without a focus change.
				if (s.toString().length() > 0) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		edit_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText edit = (EditText) v;
				if (hasFocus) {
					if (!StringUtil.isEmpty(edit.getText().toString())) {
						iv_delete1.setVisibility(View.VISIBLE);
					} else {
						iv_delete1.setVisibility(View.INVISIBLE);
					}
				} else {
					iv_delete1.setVisibility(View.INVISIBLE);
				}
			}
		});
		edit_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					iv_delete1.setVisibility(View.VISIBLE);
				} else {
					iv_delete1.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 自动显示输入界面
	 */
	protected void autoSetUsername() {
		String username = ContentUtils.getSharePreStr(
				activity, "login", "username", "");
		String pwd = ContentUtils.getSharePreStr(
				activity, "login", "password", "");
		Intent intent = getIntent();
		boolean clearPwd = intent.getBooleanExtra("clear_pwd", false);
		boolean clearAccountAndPwd = intent.getBooleanExtra("clear_account_pwd", false);
		// clear_pwd keeps the saved username; clear_account_pwd wipes both. If both flags are set,
		// the second block runs last and both fields end up empty.
		if(clearPwd || clearAccountAndPwd){
			if(clearPwd){
				ContentUtils.putSharePre(activity, "login", "password","");
				edit_tel.setText(username);
				edit_pass.setText("");
			}
			
			if(clearAccountAndPwd){
				ContentUtils.putSharePre(activity, "login", "username","");
				ContentUtils.putSharePre(activity, "login", "password","");
				edit_tel.setText("");
				edit_pass.setText("");
			}
		}else{			
			edit_tel.setText(username);
			edit_pass.setText(pwd);
		}
		
		edit_tel.setFilters(new InputFilter[] { new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start,int end, Spanned dest, int dstart, int dend) {
						// Builds the text as it would read after the edit. Example: dest "13",
						// dstart = dend = 2, source "8" gives "138".
						String content = dest.toString().substring(0, dstart)+ source + dest.toString().substring(dend, dest.toString().length());
						// Allows partial phone numbers of up to 11 characters: "1", "1" followed
						// by 3, 4, 5, 7 or 8, or "1", a digit 3–8 and up to nine more digits.
						// "138" passes; "12" fails and the edit is dropped. Empty text passes, so
						// deleting everything works.
						if (!TextUtils.isEmpty(content) && !content.matches("^1$|^1[34578]$|^1[3-8]\\d{0,9}$")){
							return "";
						}
						return source;
					}
				} });
	}

	/**
	 * 登录操作
	 */
	public void login(View v) {
		if(has_app) {
			AppUpdateDialog updateDialog = new AppUpdateDialog(activity, content,is_update,screenWidth,new AppUpdateDialog.OnClickListener() {
				@Override
				public void onOkClick() {
					// 开启下载管理
					downloader = Downloader.getInstance(activity);
					// The download id is stored under MEZONE_APP_UPDATE with the key download_id.
					final long id = downloader.download(url, false, "蜜圈老板娘", "应用更新", "application/vnd.android.package-archive");
					ContentUtils.putSharePre(activity, "MEZONE_APP_UPDATE", "download_id", id);
					// For an optional update, login continues after the download starts; for a
					// forced update (is_update true) no login is attempted.
					if(!is_update)	login();
				}

				@Override
				public void onCancelClick() {
					// Cancelling a forced update still starts the download and does not log in;
					// cancelling an optional update just logs in.
					if(is_update) {
						// 开启下载管理
						downloader = Downloader.getInstance(activity);
						final long id = downloader.download(url, false, "蜜圈老板娘", "应用更新", "application/vnd.android.package-archive");
						ContentUtils.putSharePre(activity, "MEZONE_APP_UPDATE", "download_id", id);
					}
					else 	login();
				}

			},
			new Handler() {
				@Override
				public void handleMessage(Message msg) {

					// When this handler gets a message, it closes the screen and ends the whole
					// process.
					finish();
					exit();
					System.exit(0);
				}
			});
			updateDialog.show();
		}else {
			login();
		}
	}

	void login(){
		final String username = edit_tel.getText().toString();
		final String password = edit_pass.getText().toString();

		// 判断输入框的情况
		if (username == null || "".equals(username)) {
			ContentUtils.showMsg(this, "手机号不能为空");
			return;
		}

		else if (!username.matches("^1[34578]\\d{9}$")) {
			ContentUtils.showMsg(this, "请输入正确的手机号");
			return;
		}

		if (password == null || "".equals(password)) {
			ContentUtils.showMsg(this, "密码不能为空");
			return;
		}

		// Password length must be 6 to 16 characters, inclusive.
		if (password.length() < 6 || password.length() > 16) {
			ContentUtils.showMsg(this, "密码长度为6到16位");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("client", "b");

		api.post("/auth/login/",params,new MezoneResponseHandler<String>(activity) {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("登录中，请稍等...");
			}
			
			@Override
			public void onSuccess(String result) {
				// Credentials are saved before the JSON is parsed, so they persist even if parsing
				// fails.
				ContentUtils.putSharePre(activity,"login", "username", username);
				ContentUtils.putSharePre(activity,"login", "password", password);
				ContentUtils.putSharePre(activity,"login", "has_logined_in", true);
				try {
					JSONObject jObj = new JSONObject(result);
					// A missing key among these four throws JSONException, which skips the
					// cooperation save and the push-service start; MainActivity still opens.
					jObj.getString("login_type");
					String xmppUserName = jObj.getString("xmpp_username");
					String xmppPwd = jObj.getString("xmpp_password");
					String isCm = jObj.getString("third_type");
					ContentUtils.putSharePre(activity,"login", "cooperation",isCm);

					Intent intent = new Intent(activity,PushService.class);
					intent.putExtra("account",xmppUserName);
					intent.putExtra("pass",xmppPwd);
					startService(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs outside the try, so navigation happens whether or not the JSON parsed.
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public void forget_pass(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_forget_pass: { // 忘记密码
			intent.setClass(this, ForgetPassWordActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FORGET_PWD);
			break;
		}
		case R.id.tv_register_user: { // 注册
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
		// Clears the stored values as well as the fields, so autoSetUsername does not refill them
		// on the next launch.
		case R.id.iv_delete: {//账号清除
			ContentUtils.putSharePre(activity, "login", "username","");
			ContentUtils.putSharePre(activity, "login", "password","");
			edit_tel.setText(null);
			edit_pass.setText(null);
			break;
		}
			case R.id.iv_delete1:{//密码清除
				edit_pass.setText(null);
				ContentUtils.putSharePre(activity, "login", "password","");
				break;
			}
		default:
			break;
		}
	}

	/**
	 * 获取app版本信息
	 * 
	 */
	private void getAppVersionCheck() {

		RequestParams params = new RequestParams();
		PackageManager pm = getPackageManager();
		try {
			// If the package lookup fails, the request is still sent, but without platform, client
			// or version.
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			params.add("platform", "a");
			params.add("client", "b");
			params.add("version", pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		api.get("/app_config/app/version/check/", params, 
				new MezoneResponseHandler<String>(activity) {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jObj = new JSONObject(result);
							// Keys are read in order; a missing one stops parsing there, and the
							// fields already read keep their new values.
							has_app =jObj.getBoolean("has_app");
							is_update = jObj.getBoolean("is_update");
							url = jObj.getString("url");
							platform = jObj.getString("platform");
							client = jObj.getString("client");
							content = jObj.getString("content");
							version = jObj.getString("version");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, false, false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the forgot-password screen clears the field and the stored
		// password, so the old password is not refilled on the next launch.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_FORGET_PWD:
				edit_pass.setText(null);
				ContentUtils.putSharePre(activity, "login", "password","");
				break;

			default:
				break;
			}
		}
	}
}
