/*
 * Runs the account screens under Robolectric against the stub HTTP server from Backend, which is
 * reset to its seed before each test so that accounts and passwords never carry over. Each test
 * clicks through a screen and calls Backend.settle so the app's HTTP answers arrive and are
 * handled. It then checks toasts, saved preferences, started screens or services, and the server's
 * store. Local field checks answer without settling; only server outcomes such as a wrong password
 * or a taken phone need it. checkPasswordStatus calls the server directly to see whether a session
 * is still valid.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.contants.ResponseCode;
import com.peltetec.mezone.b.services.PushService;
import com.peltetec.mezone.b.view.LocusPassView;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** Login with its checks and the update offer, password change, forgotten password, register, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Backend.start();
	}

	/**
	 * setup drives the screen through create, start and resume; settling afterwards lets any
	 * request the screen made on opening finish.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		Backend.settle();
		return a;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Reads the same private preference files that the screens write.
	 */
	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The account as a past login left it on the phone. */
	private void remembered(String password) {
		// commit writes at once, so a screen opened next already sees the saved account.
		prefs("login").edit().putString("username", Backend.PHONE).putString("password", password).commit();
	}

	private static Intent started(Activity a, Class<?> screen) {
		// Each call takes the next started screen off the queue, so a second call sees a later
		// one.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void submit(MeZone3BaseActivity a) {
		a.getTitlebar().getLl_right().performClick();
		Backend.settle();
	}

	/** The code the stand-in sent to the phone by "SMS". */
	private static String smsCode(String phone) {
		return Backend.server().store().find("sms_codes", phone).get("code").getAsString();
	}

	@Test
	public void loginChecksItsFieldsThenLogsInAndStartsPush() {
		LoginActivity a = open(LoginActivity.class, null);
		// The local checks fire before any request in a fixed order (phone empty, phone form,
		// password empty, password length), so each fix reveals the next toast.
		a.btn_login.performClick();
		assertEquals("手机号不能为空", toast());
		a.edit_tel.setText("12345678901");
		assertEquals("the field refuses 12…", "", a.edit_tel.getText().toString());
		// This number passes the field's filter but fails the login's own phone check.
		a.edit_tel.setText("16012345678");
		a.btn_login.performClick();
		assertEquals("请输入正确的手机号", toast());
		a.edit_tel.setText(Backend.PHONE);
		a.btn_login.performClick();
		assertEquals("密码不能为空", toast());
		a.edit_pass.setText("12345");
		a.btn_login.performClick();
		assertEquals("密码长度为6到16位", toast());
		// The server rejects a wrong password, which needs settling, and no screen starts.
		a.edit_pass.setText("mezone124");
		a.btn_login.performClick();
		Backend.settle();
		assertEquals("手机号或密码错误", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.edit_pass.setText(Backend.PASSWORD);
		a.btn_login.performClick();
		Backend.settle();
		assertEquals(Backend.PHONE, prefs("login").getString("username", null));
		assertEquals(Backend.PASSWORD, prefs("login").getString("password", null));
		assertTrue(prefs("login").getBoolean("has_logined_in", false));
		Intent push = shadowOf(a).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		// The push credentials come from the phone: b plus the number for the account, and xmpp
		// plus the number for the password.
		assertEquals("b13800138000", push.getStringExtra("account"));
		assertEquals("xmpp13800138000", push.getStringExtra("pass"));
		started(a, MainActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedBeforeLogin() {
		// Raising the seeded version makes the server advertise a newer release than the app.
		Backend.server().store().get("app_version").addProperty("version", "1.1");
		remembered(Backend.PASSWORD);
		LoginActivity a = open(LoginActivity.class, null);
		// No field is typed: the login screen fills them from the remembered account.
		a.btn_login.performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
		offer.findViewById(R.id.tv_ok).performClick();
		assertFalse(offer.isShowing());
		// The download id is kept under download_id, and the request it names must point at the
		// server's apk URL.
		long id = prefs("MEZONE_APP_UPDATE").getLong("download_id", -1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Backend.server().url("/media/app/mezone-b.apk"),
				shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// Once the download is queued, the login goes on and opens MainActivity.
		Backend.settle();
		started(a, MainActivity.class);
	}

	@Test
	public void changePasswordChecksThenTheNextLoginTakesOnlyTheNewOne() {
		// The change needs a logged-in session; the remembered account lets the later login screen
		// prefill the phone.
		Backend.login();
		remembered(Backend.PASSWORD);
		ChangePasswordActivity c = open(ChangePasswordActivity.class, null);
		// Checks run in order: old password present, new one long enough, new different from old,
		// new equal to its confirmation; only then is the server asked.
		submit(c);
		assertEquals("请输入旧密码", toast());
		c.edt_old_pwd.setText(Backend.PASSWORD);
		c.edt_new_pwd.setText("12345");
		submit(c);
		assertEquals("请输入6~16位新密码", toast());
		c.edt_new_pwd.setText(Backend.PASSWORD);
		submit(c);
		assertEquals("新密码不能和旧密码一致", toast());
		c.edt_new_pwd.setText("newpass88");
		c.edt_pwd_confirm.setText("newpass89");
		submit(c);
		assertEquals("新密码和确认密码不一致", toast());
		c.edt_pwd_confirm.setText("newpass88");
		// A wrong old password is caught by the server, not locally.
		c.edt_old_pwd.setText("mezone124");
		submit(c);
		assertEquals("原密码错误", toast());
		assertTrue("submit works again", c.getTitlebar().getLl_right().isClickable());
		c.edt_old_pwd.setText(Backend.PASSWORD);
		submit(c);
		assertEquals("密码修改成功", toast());
		assertEquals("newpass88", Backend.server().store().get("account").get("password").getAsString());
		Intent toLogin = started(c, LoginActivity.class);
		// clear_pwd makes the next login screen show the phone with an empty password.
		assertTrue(toLogin.getBooleanExtra("clear_pwd", false));

		LoginActivity a = open(LoginActivity.class, toLogin);
		assertEquals(Backend.PHONE, a.edit_tel.getText().toString());
		assertEquals("", a.edit_pass.getText().toString());
		a.edit_pass.setText(Backend.PASSWORD);
		// The old password fails once the server has stored the new one.
		a.btn_login.performClick();
		Backend.settle();
		assertEquals("手机号或密码错误", toast());
		a.edit_pass.setText("newpass88");
		a.btn_login.performClick();
		Backend.settle();
		started(a, MainActivity.class);
	}

	@Test
	public void aForgottenPasswordIsSetAgainWithTheSmsCode() {
		remembered(Backend.PASSWORD);
		LoginActivity a = open(LoginActivity.class, null);
		a.tv_forget.performClick();
		// The forgotten-password screen is started for a result so that LoginActivity can react
		// when it finishes.
		ShadowActivity.IntentForResult forget = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.REQUEST_CODE_FORGET_PWD, forget.requestCode);
		ForgetPassWordActivity f = open(ForgetPassWordActivity.class, forget.intent);
		f.register_phone_edt.setText(Backend.PHONE);
		f.register_get_verification_code.performClick();
		Backend.settle();
		assertEquals("验证码已发送，请注意查收", toast());
		assertTrue(f.register_get_verification_code.getText().toString().endsWith("秒后重新获取"));
		assertFalse(f.register_get_verification_code.isEnabled());
		String code = smsCode(Backend.PHONE);
		// Picks a code certain to differ from the issued one, whatever that code is.
		f.register_phone_edt_code.setText(code.equals("000000") ? "111111" : "000000");
		f.register_pwd.setText("newpass88");
		f.register_pwd_confirm.setText("newpass88");
		submit(f);
		assertEquals("验证码错误", toast());
		f.register_phone_edt_code.setText(code);
		submit(f);
		assertEquals("密码重置成功，请重新登录", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertTrue(f.isFinishing());
		assertEquals("newpass88", Backend.server().store().get("account").get("password").getAsString());

		// Delivering RESULT_OK back to the login screen clears both the password field and the
		// saved password.
		shadowOf(a).receiveResult(forget.intent, Activity.RESULT_OK, null);
		assertEquals("", a.edit_pass.getText().toString());
		assertEquals("", prefs("login").getString("password", null));
	}

	@Test
	public void registerMakesAnAccountThatLogsIn() {
		LoginActivity a = open(LoginActivity.class, null);
		a.tv_reg.performClick();
		RegisterActivity r = open(RegisterActivity.class, started(a, RegisterActivity.class));
		String phone = "13900139000";
		r.register_phone_edt.setText(phone);
		r.register_get_verification_code.performClick();
		Backend.settle();
		r.register_phone_edt_code.setText(smsCode(phone));
		r.register_pwd.setText("newpass88");
		r.register_pwd_confirm.setText("newpass88");
		// The agreement box is checked before any request, so no settling is needed here.
		r.register_next_step.performClick();
		assertEquals("请阅读并同意蜜圈老板娘许可协议", toast());
		r.register_protocol_cbx.setChecked(true);
		// The seeded phone already has an account, so the server refuses it.
		r.register_phone_edt.setText(Backend.PHONE);
		r.register_next_step.performClick();
		Backend.settle();
		assertEquals("该手机号已注册", toast());
		r.register_phone_edt.setText(phone);
		r.register_next_step.performClick();
		Backend.settle();
		assertEquals("注册成功", toast());
		assertTrue(r.isFinishing());

		// The login screen opened after registering is filled with the new account, so clicking
		// login without typing succeeds.
		LoginActivity again = open(LoginActivity.class, started(r, LoginActivity.class));
		assertEquals(phone, again.edit_tel.getText().toString());
		again.btn_login.performClick();
		Backend.settle();
		assertEquals("b" + phone, shadowOf(again).getNextStartedService().getStringExtra("account"));
		started(again, MainActivity.class);
	}

	@Test
	public void logoutEndsTheSessionClearsTheGestureAndTheAccount() throws Exception {
		Backend.login();
		remembered(Backend.PASSWORD);
		// Stores a gesture password that logout is expected to wipe.
		new LocusPassView(app).resetPassWord("0,1,2,5");
		String session = null;
		for (Cookie c : new PersistentCookieStore(app).getCookies()) {
			if (c.getName().equals("sessionid")) {
				session = c.getValue();
			}
		}
		// Status 0 shows that the session is live before logout.
		assertEquals(0, checkPasswordStatus(session));
		ShopSettingsActivity s = open(ShopSettingsActivity.class, null);
		s.tv_logout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_oK).performClick();
		Backend.settle();
		assertTrue(LocusPassView.isPasswordEmpty(app));
		// The same session id is now refused by the server, so logout ended the session there and
		// not only on the phone.
		assertEquals(ResponseCode.LOGIN_REQUREED.getStatus(), checkPasswordStatus(session));
		Intent toLogin = started(s, LoginActivity.class);
		assertTrue(s.isFinishing());

		LoginActivity a = open(LoginActivity.class, toLogin);
		// After logout no account is remembered, so both fields open empty.
		assertEquals("", a.edit_tel.getText().toString());
		assertEquals("", a.edit_pass.getText().toString());
		assertEquals("", prefs("login").getString("username", null));
	}

	/** The status the stand-in answers to a call made with the given session cookie. */
	private static int checkPasswordStatus(String session) throws Exception {
		// A plain connection outside the app's client and cookie store, so only the given session
		// id is sent.
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(Backend.server().root() + "/auth/check_password/").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "sessionid=" + session);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("password=" + Backend.PASSWORD).getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The reply is JSON whose status field carries the result code.
		return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("status").getAsInt();
	}
}
