// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.contants.ResponseCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The business advisor and data services (/adviser/…, /statistics/statistics/data/base/, /statistics/pro/…).
 * Advisor items ("adviser_news") are news (资讯), activities (活动) or trainings (培训); the shop signs up
 * for the last two ("adviser_registers", one per item). The data service counts the shop's Wi-Fi visits
 * ("wifi_visits": shop bid, mac, days_ago counted back from today, minutes, connected) and ranks the shop
 * among the shops of its industry ("rank_shops") by yesterday's stays.
 */
class AdviserApi implements Api {
	/** A visit of at least this many minutes is a stay in the shop; shorter ones only passed by. */
	static final int STAY_MINUTES = 5;
	static final String PHONE = "^1[34578]\\d{9}$|^0\\d{2,3}-?[1-9]\\d{5,7}$";

	@Override
	public void register(StubServer server) {
		server.get("/adviser/ads/", req -> {
			JsonArray ads = new JsonArray();
			for (JsonObject ad : req.store().list("adviser_ads")) {
				JsonObject a = new JsonObject();
				a.add("image_raw", ad.get("image_raw"));
				ads.add(a);
			}
			return ads;
		});
		server.get("/adviser/news/", this::news);
		server.get("/adviser/news/detail/", this::newsDetail);
		server.get("/adviser/register/detail/", this::registerDetail);
		server.post("/adviser/register/add/", this::registerAdd);
		server.get("/adviser/activities/", this::activities);
		server.get("/statistics/statistics/data/base/", this::dataBase);
		server.get("/statistics/pro/default/", req -> {
			List<JsonObject> applied = req.store().list("pro_applications");
			JsonObject from = applied.isEmpty() ? req.store().get("shop") : applied.get(applied.size() - 1);
			JsonObject result = new JsonObject();
			result.add("contact", from.get("contact"));
			result.add("phone", from.get("phone"));
			return result;
		});
		server.post("/statistics/pro/apply/", this::proApply);
	}

	/** Newest first; is_sign tells whether the shop can still sign up for the item. */
	private Object news(Request req) {
		List<JsonObject> all = req.store().list("adviser_news");
		Collections.sort(all, (a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject n : all) {
			JsonObject item = new JsonObject();
			for (String key : new String[] { "id", "name", "description", "type", "cover_thumbnails" }) {
				item.add(key, n.get(key));
			}
			item.addProperty("is_sign", signable(n) && registration(req, n) == null);
			items.add(item);
		}
		return req.page(items);
	}

	/** The item's page as HTML, without the envelope. */
	private Object newsDetail(Request req) throws ApiError {
		JsonObject n = newsOf(req, req.param("id"));
		return Raw.html("<html><head><meta charset=\"utf-8\"></head><body><h3>" + n.get("name").getAsString()
				+ "</h3><p>" + n.get("create_time").getAsString() + "</p>" + n.get("content").getAsString()
				+ "</body></html>");
	}

	/** The form's defaults: the shop's last sign-up, else the shop's contact and phone. */
	private Object registerDetail(Request req) {
		List<JsonObject> done = req.store().list("adviser_registers");
		JsonObject result = new JsonObject();
		if (done.isEmpty()) {
			JsonObject shop = req.store().get("shop");
			result.add("name", shop.get("contact"));
			result.add("phone", shop.get("phone"));
			result.addProperty("email", "");
		} else {
			JsonObject last = done.get(done.size() - 1);
			for (String key : new String[] { "name", "phone", "email" }) {
				result.add(key, last.get(key));
			}
		}
		return result;
	}

	private Object registerAdd(Request req) throws ApiError {
		JsonObject n = newsOf(req, req.require("news"));
		String name = req.require("name");
		String phone = req.require("phone");
		String email = req.param("email", "");
		if (!phone.matches(PHONE)) {
			throw ApiError.form("phone", "请输入有效的电话号码");
		}
		if (!email.isEmpty() && !email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
			throw ApiError.form("email", "请输入有效的邮箱");
		}
		if (!signable(n)) {
			throw ApiError.form("news", "该资讯无需报名");
		}
		if (registration(req, n) != null) {
			throw ApiError.form("news", "您已报名");
		}
		JsonObject r = new JsonObject();
		r.add("news", n.get("id"));
		r.addProperty("name", name);
		r.addProperty("phone", phone);
		r.addProperty("email", email);
		r.addProperty("create_time", now());
		req.store().add("adviser_registers", r);
		return null;
	}

	/** The items the shop signed up for, newest sign-up first. */
	private Object activities(Request req) {
		List<JsonObject> done = req.store().list("adviser_registers");
		Collections.reverse(done);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject r : done) {
			JsonObject n = req.store().find("adviser_news", r.get("news").getAsString());
			if (n != null) {
				JsonObject item = new JsonObject();
				item.add("id", n.get("id"));
				item.add("news_name", n.get("name"));
				item.add("create_time", r.get("create_time"));
				items.add(item);
			}
		}
		return req.page(items);
	}

	/**
	 * The shop's figures for yesterday, the day before and the same day last week, and its rank in
	 * its industry (1 + the shops with more stays yesterday).
	 */
	private Object dataBase(Request req) {
		JsonObject shop = req.store().get("shop");
		String bid = shop.get("bid").getAsString();
		int mine = day(req, bid, 1)[0];
		int rank = 1;
		for (JsonObject other : req.store().list("rank_shops")) {
			if (other.get("industry").getAsInt() == shop.get("industry").getAsInt()
					&& !other.get("id").getAsString().equals(bid) && day(req, other.get("id").getAsString(), 1)[0] > mine) {
				rank++;
			}
		}
		int[][] days = { day(req, bid, 1), day(req, bid, 2), day(req, bid, 7) };
		String[] types = { "stay_count", "stay_length", "visitor_count", "interactivity", "dwell_times" };
		JsonArray data = new JsonArray();
		for (int t = 0; t < types.length; t++) {
			JsonObject item = new JsonObject();
			item.addProperty("type", types[t]);
			item.addProperty("yesterday", days[0][t]);
			item.addProperty("before_yesterday", days[1][t]);
			item.addProperty("last_week_today", days[2][t]);
			data.add(item);
		}
		JsonObject result = new JsonObject();
		result.addProperty("is_pro_applied", !req.store().list("pro_applications").isEmpty());
		result.addProperty("rank", rank);
		result.add("data", data);
		return result;
	}

	/**
	 * One day's figures of a shop, in the order of dataBase's types: stays, their average minutes,
	 * distinct visitors, the percentage of visitors who went on the Wi-Fi (whole numbers, as the app
	 * reads them), and all visits.
	 */
	private static int[] day(Request req, String shop, int daysAgo) {
		int visits = 0;
		int stays = 0;
		int minutes = 0;
		Set<String> visitors = new HashSet<String>();
		Set<String> connected = new HashSet<String>();
		for (JsonObject v : req.store().list("wifi_visits")) {
			if (!v.get("shop").getAsString().equals(shop) || v.get("days_ago").getAsInt() != daysAgo) {
				continue;
			}
			visits++;
			visitors.add(v.get("mac").getAsString());
			if (v.get("connected").getAsBoolean()) {
				connected.add(v.get("mac").getAsString());
			}
			if (v.get("minutes").getAsInt() >= STAY_MINUTES) {
				stays++;
				minutes += v.get("minutes").getAsInt();
			}
		}
		int length = stays == 0 ? 0 : Math.round((float) minutes / stays);
		int interactivity = visitors.isEmpty() ? 0 : Math.round(100f * connected.size() / visitors.size());
		return new int[] { stays, length, visitors.size(), interactivity, visits };
	}

	private Object proApply(Request req) throws ApiError {
		String contact = req.require("contact");
		String phone = req.require("phone");
		if (!phone.matches(PHONE)) {
			throw ApiError.form("phone", "请输入有效的联系电话");
		}
		if (!req.store().list("pro_applications").isEmpty()) {
			throw ApiError.form("__all__", "您的申请已提交");
		}
		JsonObject a = new JsonObject();
		a.addProperty("contact", contact);
		a.addProperty("phone", phone);
		a.addProperty("create_time", now());
		req.store().add("pro_applications", a);
		return null;
	}

	private static JsonObject newsOf(Request req, String id) throws ApiError {
		JsonObject n = req.store().find("adviser_news", id);
		if (n == null) {
			throw new ApiError(ResponseCode.OBJECT_NOT_FOUND);
		}
		return n;
	}

	private static boolean signable(JsonObject news) {
		String type = news.get("type").getAsString();
		return type.equals("活动") || type.equals("培训");
	}

	private static JsonObject registration(Request req, JsonObject news) {
		String id = news.get("id").getAsString();
		for (JsonObject r : req.store().list("adviser_registers")) {
			if (r.get("news").getAsString().equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
