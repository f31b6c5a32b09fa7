// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

/**
 * /auth/: login against the stored accounts, logout, password change and check, and the SMS
 * verification codes (the stand-in keeps them in "sms_codes", one per phone, in place of the SMS
 * service) with which a phone registers or sets a forgotten password.
 * The seed's "account" is the shop owner; accounts registered later are kept in "accounts" (id = phone).
 */
class AuthApi implements Api {
	private static final String PHONE = "^1[34578]\\d{9}$";

	@Override
	public void register(StubServer server) {
		server.postOpen("/auth/login/", this::login);
		server.get("/auth/logout/", req -> {
			req.server().endSession(req);
			return null;
		});
		server.post("/auth/change_password/", this::changePassword);
		server.post("/auth/check_password/", req -> {
			if (!req.param("password", "").equals(session(req).get("password").getAsString())) {
				throw ApiError.form("password", "密码错误");
			}
			return null;
		});
		server.postOpen("/auth/sms_code/", this::smsCode);
		server.postOpen("/auth/register/", this::registerAccount);
		server.postOpen("/auth/forget_password/", this::forgetPassword);
	}

	/**
	 * Without username and password (the app's first call) it only sets the csrftoken cookie.
	 * A good login opens a session and answers the account's login and push (xmpp) details.
	 */
	private Object login(Request req) throws ApiError {
		if (!req.has("username") && !req.has("password")) {
			if (req.cookie(StubServer.CSRF_COOKIE) == null) {
				req.setCookie(StubServer.CSRF_COOKIE, req.server().token());
			}
			return null;
		}
		JsonObject account = account(req.store(), req.param("username"));
		if (account == null || !req.param("password", "").equals(account.get("password").getAsString())) {
			throw ApiError.form("__all__", "手机号或密码错误");
		}
		req.server().openSession(req, account.get("phone").getAsString());
		JsonObject result = new JsonObject();
		for (String key : new String[] { "login_type", "xmpp_username", "xmpp_password", "third_type" }) {
			result.add(key, account.get(key));
		}
		return result;
	}

	private Object changePassword(Request req) throws ApiError {
		JsonObject account = session(req);
		if (!req.param("password", "").equals(account.get("password").getAsString())) {
			throw ApiError.form("password", "原密码错误");
		}
		account.addProperty("password", newPassword(req));
		return null;
	}

	/** Makes a new six-digit code for the phone, replacing the one it had. */
	private Object smsCode(Request req) throws ApiError {
		String phone = req.require("phone");
		if (!phone.matches(PHONE)) {
			throw ApiError.form("phone", "请输入正确的手机号");
		}
		JsonObject code = new JsonObject();
		code.addProperty("id", phone);
		code.addProperty("code", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
		req.store().delete("sms_codes", phone);
		req.store().add("sms_codes", code);
		return null;
	}

	/** A new account for a phone not yet registered, with the code sent to it. */
	private Object registerAccount(Request req) throws ApiError {
		String phone = req.require("phone");
		if (account(req.store(), phone) != null) {
			throw ApiError.form("phone", "该手机号已注册");
		}
		String password = newPassword(req);
		useCode(req, phone);
		JsonObject account = new JsonObject();
		account.addProperty("id", phone);
		account.addProperty("phone", phone);
		account.addProperty("password", password);
		account.addProperty("login_type", "phone");
		account.addProperty("xmpp_username", "b" + phone);
		account.addProperty("xmpp_password", req.server().token());
		account.addProperty("third_type", "");
		req.store().add("accounts", account);
		return null;
	}

	/** Sets a registered phone's password, with the code sent to it. */
	private Object forgetPassword(Request req) throws ApiError {
		JsonObject account = account(req.store(), req.require("phone"));
		if (account == null) {
			throw ApiError.form("phone", "该手机号未注册");
		}
		String password = newPassword(req);
		useCode(req, account.get("phone").getAsString());
		account.addProperty("password", password);
		return null;
	}

	/** password_1, repeated in password_2, of 6 to 16 characters. */
	private static String newPassword(Request req) throws ApiError {
		String password = req.require("password_1");
		if (!password.equals(req.param("password_2"))) {
			throw ApiError.form("password_2", "两次输入的密码不一致");
		}
		if (password.length() < 6 || password.length() > 16) {
			throw ApiError.form("password_1", "密码长度为6到16位");
		}
		return password;
	}

	/** Checks the code sent to the phone; a good one is used up. */
	private static void useCode(Request req, String phone) throws ApiError {
		JsonObject sent = req.store().find("sms_codes", phone);
		if (sent == null || !sent.get("code").getAsString().equals(req.require("code"))) {
			throw ApiError.form("code", "验证码错误");
		}
		req.store().delete("sms_codes", phone);
	}

	/** The account of the phone: the seed's shop owner or a registered one; null if none. */
	private static JsonObject account(Store store, String phone) {
		JsonObject owner = store.get("account");
		if (owner != null && owner.get("phone").getAsString().equals(phone)) {
			return owner;
		}
		return store.find("accounts", phone);
	}

	/** The account logged in by the request's session. */
	private static JsonObject session(Request req) {
		return account(req.store(), req.sessionPhone());
	}
}
