// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonObject;

/**
 * /app_config/: the newest app version and the splash ad, both open before login.
 */
class AppConfigApi implements Api {
	@Override
	public void register(StubServer server) {
		server.getOpen("/app_config/app/version/check/", this::versionCheck);
		server.getOpen("/app_config/adimage/", req -> {
			JsonObject ad = req.store().get("adimage");
			JsonObject result = new JsonObject();
			result.add("imageurl", ad.get("imageurl"));
			result.add("time", ad.get("time"));
			return result;
		});
	}

	/**
	 * has_app when the stored version is newer than the one sent; is_update (the update is
	 * required) when the sent one is also older than the stored min_version.
	 */
	private Object versionCheck(Request req) throws ApiError {
		String sent = req.require("version");
		JsonObject app = req.store().get("app_version");
		boolean newer = compare(sent, app.get("version").getAsString()) < 0;
		JsonObject result = new JsonObject();
		result.addProperty("has_app", newer);
		result.addProperty("is_update", newer && compare(sent, app.get("min_version").getAsString()) < 0);
		result.add("url", app.get("url"));
		result.addProperty("platform", req.param("platform", "a"));
		result.addProperty("client", req.param("client", "b"));
		result.add("content", app.get("content"));
		result.add("version", app.get("version"));
		return result;
	}

	/** Compares dotted version numbers part by part (1.10 > 1.9). */
	static int compare(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
