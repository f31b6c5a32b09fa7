/*
 * Shows a pattern-lock screen that either resumes an existing session or signs in again with the
 * saved credentials. On create it shows the saved avatar and shop name and, when no earlier login
 * is recorded, asks the server for version data, which it keeps in fields. A correct pattern then
 * either just closes the screen or runs checkUpdate, which may offer an update download, and then
 * login. Login posts the stored username and password, starts PushService and opens MainActivity.
 * Failed logins, repeated wrong patterns and the two links all go to LoginActivity with flags
 * saying what to clear.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.services.PushService;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.utils.Downloader;
import com.peltetec.mezone.b.view.AppUpdateDialog;
import com.peltetec.mezone.b.view.LocusPassView;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithLocusPassActivity extends MeZone3BaseActivity {
	@AbIocView(id = R.id.locus_pass_view)
	LocusPassView locusPassView;
	@AbIocView(id = R.id.tv_shop_name)
	TextView tvShopName;
	@AbIocView(id = R.id.user_photo)
	ImageView iv_userphoto;
	@AbIocView(id = R.id.change_account, click = "tv_click")
	TextView tv_change_account;
	@AbIocView(id = R.id.forget_locus_pass, click = "tv_click")
	TextView tv_forget_pass;
    /**
     * The fields from version through url are filled by the version-check response; url is the
     * download source for the update package.
     */
    String version;
    String platform;
    String client;
    String content;
    String url;
    Downloader downloader;
	/**
	 * Number of wrong patterns entered so far.
	 */
	int count = 0;
	boolean has_app = false;
	boolean is_update = false;

	private void showToast(CharSequence content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Read from preferences in onCreate; when true, a correct pattern only closes this screen and
	 * the back key is ignored.
	 */
	boolean hasLoginedIn = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_locuspass);
		initHeader();
		hasLoginedIn = ContentUtils.getSharePreBoolean(activity, "login", "has_logined_in");
		if(!hasLoginedIn) {
			isAppActive = true;
			// The check's response must arrive before the pattern is completed; until then has_app
			// stays false and checkUpdate goes straight to login.
			getAppVersionCheck();
		}
		locusPassView.setPasswordMinLength(1);
		locusPassView.setOnCompleteListener(new LocusPassView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				if (locusPassView.verifyPassword(password)) { // 密码验证,请根据需要决定验证方式和密码强度验证
					if(hasLoginedIn){
						finish();
					} else {
						checkUpdate();
					}
				} else {
					// The third wrong pattern opens the account login (first wrong: count 0 to 1,
					// second: 1 to 2, third: 2 passes this test). The toast, clear and increment
					// below still run after this block.
					if (count > 1) {
					locusPassView.clearPassword();		
					locusPassView.resetPassWord("");
					Intent login = new Intent(LoginWithLocusPassActivity.this,
							LoginActivity.class);
					login.putExtra("clear_account_pwd", true);
					startActivity(login);
					finish();
					}
					showToast("密码输入错误,请重新输入");
					locusPassView.clearPassword();
					count++;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When a session already exists, back is swallowed so the lock cannot be dismissed without
		// the pattern.
		if(!hasLoginedIn){
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isInLocusPassActivity =false;
	}
	/**
	 * The header value is a local file path when header_changed is set and a remote URL otherwise.
	 * The shop name is only filled in when a header is stored.
	 */
	void initHeader() {
		String url = ContentUtils.getSharePreStr(activity,
				"login", "header", "");

		if (!TextUtils.isEmpty(url)) {
			boolean isChanged = ContentUtils.getSharePreBoolean(activity,
					"login", "header_changed");
			if (isChanged) {
				Bitmap header = BitmapFactory.decodeFile(url);
				iv_userphoto.setImageBitmap(header);
			} else {
				imageDownloader.display(iv_userphoto, url);
			}
			String shopName = ContentUtils.getSharePreStr(activity,
					"login", "shop_name", "");
			tvShopName.setText(shopName);
		}
	}


	/**
	 * Both links erase the saved pattern before leaving. "Forget" asks LoginActivity to clear only
	 * the password, while "change account" asks it to clear both the account and the password.
	 */
	public void tv_click(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.forget_locus_pass:
			locusPassView.resetPassWord("");
			intent.setClass(LoginWithLocusPassActivity.this, LoginActivity.class);
			intent.putExtra("clear_pwd", true);
			break;
		case R.id.change_account:
			locusPassView.resetPassWord("");
			intent.setClass(LoginWithLocusPassActivity.this, LoginActivity.class);
			intent.putExtra("clear_account_pwd", true);
			break;
		}
		startActivity(intent);
		finish();
	}


    private void getAppVersionCheck() {
        RequestParams params = new RequestParams();

        PackageManager pm = getPackageManager();
         PackageInfo pinfo = null;
        // If the package lookup fails, the exception is thrown before any parameter is added, so
        // the request is sent with no parameters.
        try {
            pinfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            // 应用版本号
            params.add("platform","a");
            params.add("client","b");
            params.add("version",pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api.get("/app_config/app/version/check/", params, new MezoneResponseHandler<String>(activity) {

            @Override
            public void onSuccess(String result) {
                // If a key is missing, the fields before it keep the new values and the rest keep
                // their old ones.
                try {
                    JSONObject jObj = new JSONObject(result);
                    has_app = jObj.getBoolean("has_app");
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

	void checkUpdate() {
		// is_update marks a forced update. With a forced update, both buttons start the download
		// and neither continues to login. With an optional one, OK downloads and then logs in, and
		// cancel logs in directly.
		if (has_app) {
			AppUpdateDialog updateDialog = new AppUpdateDialog(activity,content,is_update,screenWidth,
					new AppUpdateDialog.OnClickListener() {
						@Override
						public void onOkClick() {
							downloader = Downloader.getInstance(activity);
							long id = downloader
									.download(
											url,
											false,
											"蜜圈老板娘",
											"应用更新",
											"application/vnd.android.package-archive");
							// The download id is saved under MEZONE_APP_UPDATE so other code can
							// find this download later.
							ContentUtils.putSharePre(activity,
									"MEZONE_APP_UPDATE", "download_id", id);

							if (!is_update) {
								login();
							}
						}

						@Override
						public void onCancelClick() {
							if (is_update) {
								downloader = Downloader
										.getInstance(activity);
								long id = downloader
										.download(
												url,
												false,
												"蜜圈老板娘",
												"应用更新",
												"application/vnd.android.package-archive");
								ContentUtils.putSharePre(activity,
										"MEZONE_APP_UPDATE",
										"download_id", id);
							} else {
								login();
							}
						}
					}, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    finish();
                    exit();
                    System.exit(0);
                }
            });
			updateDialog.show();
		} else {
			login();
		}
	}

    void login() {
        RequestParams map = new RequestParams();
        map.put("username", ContentUtils.getSharePreStr(activity, "login", "username", ""));
        map.put("password", ContentUtils.getSharePreStr(activity, "login", "password", ""));
        map.put("client", "b");

        api.post("/auth/login/", map, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onSuccess(String result) {
				// The session flag is written before the body is parsed, so later launches take
				// the resume-only path even if the push credentials cannot be read.
				ContentUtils.putSharePre(activity, "login", "has_logined_in", true);
                try {
                    JSONObject jObj = new JSONObject(result);
                    jObj.getString("login_type");
                    String xmppUserName = jObj.getString("xmpp_username");
                    String xmppPwd = jObj.getString("xmpp_password");
                    Intent service = new Intent(activity, PushService.class);
                    service.putExtra("account", xmppUserName);
                    service.putExtra("pass", xmppPwd);
                    startService(service);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // MainActivity opens even when parsing fails; in that case PushService is simply
                // not started.
                startActivity(new Intent(LoginWithLocusPassActivity.this, MainActivity.class));
                finish();
            }
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				locusPassView.clearPassword();
				Intent intent = new Intent(LoginWithLocusPassActivity.this, LoginActivity.class);
				intent.putExtra("clear_pwd", true);
				startActivity(intent);
				finish();
			}
        });
    }
}
