// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonObject;

/**
 * /auth/: login against the stored account, logout, password change and check.
 */
class AuthApi implements Api {
	@Override
	public void register(StubServer server) {
		server.postOpen("/auth/login/", this::login);
		server.get("/auth/logout/", req -> {
			req.server().endSession(req);
			return null;
		});
		server.post("/auth/change_password/", this::changePassword);
		server.post("/auth/check_password/", req -> {
			if (!req.param("password", "").equals(account(req).get("password").getAsString())) {
				throw ApiError.form("password", "密码错误");
			}
			return null;
		});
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
		JsonObject account = account(req);
		if (!req.param("username", "").equals(account.get("phone").getAsString())
				|| !req.param("password", "").equals(account.get("password").getAsString())) {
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
		JsonObject account = account(req);
		if (!req.param("password", "").equals(account.get("password").getAsString())) {
			throw ApiError.form("password", "原密码错误");
		}
		String newPassword = req.require("password_1");
		if (!newPassword.equals(req.param("password_2"))) {
			throw ApiError.form("password_2", "两次输入的密码不一致");
		}
		if (newPassword.length() < 6 || newPassword.length() > 16) {
			throw ApiError.form("password_1", "密码长度为6到16位");
		}
		account.addProperty("password", newPassword);
		return null;
	}

	private static JsonObject account(Request req) {
		return req.store().get("account");
	}
}
