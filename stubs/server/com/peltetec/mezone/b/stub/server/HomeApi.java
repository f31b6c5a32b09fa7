// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.contants.ResponseCode;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The home dashboard, its statistics and red dots, and the message box (/business/business/detail/home/, /statistics/…, /message/…).
 * Statistics are counted per date from the stored "shop_activity" records ({bid, industry, kind, date, count};
 * kinds I/C/L marketing, O/V/D service, R router) over the last 7 dates stored; the industry average is
 * the industry's total per date divided by the number of its shops that have records.
 */
class HomeApi implements Api {
	private static final String[] RED_DOTS = { "YHCX", "DPLY", "PJGL", "XXHZ", "JYXM", "KHGL", "DDZX", "YGGL", "GGCS", "HYPF", "SYCM", "SJFW" };
	private static final int DAYS = 7;

	/** Per kind: its label, and the advice content and screen code when the shop is below the industry average. */
	private static final String[][] ADVICE = {
		{ "I", "浏览量", "浏览量低于行业平均，完善店铺介绍能吸引更多顾客", "DPJS" },
		{ "C", "想去量", "想去量低于行业平均，发布优惠促销试试", "YHCX" },
		{ "L", "联营流量", "联营流量低于行业平均，和周边店铺联营吧", "DPLY" },
		{ "O", "新增订单", "新增订单低于行业平均，丰富经营项目试试", "JYXM" },
		{ "V", "新增会员", "新增会员低于行业平均，做好客户管理", "KHGL" },
		{ "D", "重复消费", "重复消费低于行业平均，看看顾客的评价", "PJGL" },
		{ "R", "路由器连接数", "路由器连接数低于行业平均，开通广告创收", "GGCS" },
	};

	@Override
	public void register(StubServer server) {
		server.get("/business/business/detail/home/", this::home);
		server.get("/business/business/status/switch/", this::statusSwitch);
		server.get("/business/business/apply/detail/", this::applyDetail);
		server.get("/statistics/statistics/marketing/", req -> statistics(req, "I", "C", "L"));
		server.get("/statistics/statistics/service/", req -> statistics(req, "O", "V", "D"));
		server.get("/statistics/statistics/router/", req -> statistics(req, "R"));
		server.get("/statistics/red/dot/", req -> req.store().get("red_dot"));
		server.get("/statistics/red/dot/cancel/", this::cancelRedDot);
		server.get("/message/messageb/list/", this::messages);
		server.get("/message/messageb/detail/", req -> {
			JsonObject message = message(req);
			message.addProperty("is_read", true);
			return message;
		});
		server.post("/message/messageb/delete/", req -> {
			req.store().delete("box_messages", message(req).get("id").getAsString());
			return null;
		});
	}

	private Object home(Request req) {
		JsonObject shop = req.store().get("shop");
		JsonObject result = new JsonObject();
		for (String key : new String[] { "name", "bid", "status", "notice", "logo_raw", "opening_time", "closing_time", "contact", "is_pause" }) {
			result.add(key, shop.get(key));
		}
		return result;
	}

	/** flag b opens the shop, a pauses it; the answer is the stored pause state. */
	private Object statusSwitch(Request req) throws ApiError {
		String flag = req.require("flag");
		if (!flag.equals("a") && !flag.equals("b")) {
			throw new ApiError(ResponseCode.PARAMS_ERROR);
		}
		JsonObject shop = req.store().get("shop");
		if (!"S".equals(shop.get("status").getAsString())) {
			throw new ApiError(ResponseCode.WAIT_OR_BUSINESS_NOT_FOUND);
		}
		shop.addProperty("is_pause", flag.equals("a"));
		return shop.get("is_pause");
	}

	/** The shop's application: its details with industry, categories and areas as records. */
	private Object applyDetail(Request req) {
		Store store = req.store();
		JsonObject shop = store.get("shop");
		JsonObject result = new JsonObject();
		for (String key : new String[] { "name", "coordinate_x", "coordinate_y", "address", "contact", "phone", "phone2", "region", "license" }) {
			if (shop.has(key)) {
				result.add(key, shop.get(key));
			}
		}
		result.add("industry", shop.has("industry") ? store.find("industries", shop.get("industry").getAsString()) : null);
		result.add("categories", records(store, "categories", shop.get("categories")));
		result.add("areas", records(store, "areas", shop.get("areas")));
		return result;
	}

	private static JsonArray records(Store store, String collection, JsonElement ids) {
		JsonArray out = new JsonArray();
		if (ids != null && ids.isJsonArray()) {
			for (JsonElement id : ids.getAsJsonArray()) {
				JsonObject r = store.find(collection, id.getAsString());
				if (r != null) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** {kind: {date[], business_data[], industry_data[], max_data, message{content, go}}} for each kind. */
	private Object statistics(Request req, String... kinds) {
		Store store = req.store();
		JsonObject shop = store.get("shop");
		String bid = shop.get("bid").getAsString();
		String industry = shop.get("industry").getAsString();
		List<JsonObject> records = store.list("shop_activity", r -> industry.equals(r.get("industry").getAsString()));
		TreeSet<String> allDates = new TreeSet<String>();
		TreeSet<String> shops = new TreeSet<String>();
		for (JsonObject r : records) {
			allDates.add(r.get("date").getAsString());
			shops.add(r.get("bid").getAsString());
		}
		shops.add(bid);
		String[] dates = allDates.descendingSet().stream().limit(DAYS).sorted().toArray(String[]::new);
		JsonObject result = new JsonObject();
		for (String kind : kinds) {
			double[] own = new double[dates.length];
			double[] all = new double[dates.length];
			for (JsonObject r : records) {
				int i = Arrays.asList(dates).indexOf(r.get("date").getAsString());
				if (i >= 0 && kind.equals(r.get("kind").getAsString())) {
					int count = r.get("count").getAsInt();
					all[i] += count;
					if (bid.equals(r.get("bid").getAsString())) {
						own[i] += count;
					}
				}
			}
			JsonObject series = new JsonObject();
			JsonArray dateLabels = new JsonArray();
			JsonArray business = new JsonArray();
			JsonArray average = new JsonArray();
			double max = 0, ownTotal = 0, averageTotal = 0;
			for (int i = 0; i < dates.length; i++) {
				double avg = Math.round(all[i] * 10 / shops.size()) / 10.0;
				dateLabels.add(dates[i].substring(5));
				business.add(own[i]);
				average.add(avg);
				max = Math.max(max, Math.max(own[i], avg));
				ownTotal += own[i];
				averageTotal += avg;
			}
			series.add("date", dateLabels);
			series.add("business_data", business);
			series.add("industry_data", average);
			series.addProperty("max_data", (int) Math.ceil(max));
			series.add("message", advice(kind, ownTotal < averageTotal));
			result.add(kind, series);
		}
		return result;
	}

	private static JsonObject advice(String kind, boolean below) {
		JsonObject message = new JsonObject();
		for (String[] a : ADVICE) {
			if (a[0].equals(kind)) {
				message.addProperty("content", below ? a[2] : a[1] + "高于行业平均，看看生意参谋");
				message.addProperty("go", below ? a[3] : "SYCM");
			}
		}
		return message;
	}

	private Object cancelRedDot(Request req) throws ApiError {
		String type = req.require("type");
		if (!Arrays.asList(RED_DOTS).contains(type)) {
			throw new ApiError(ResponseCode.PARAMS_ERROR);
		}
		req.store().get("red_dot").addProperty(type, false);
		return null;
	}

	/** unread=a: the unread ones only; b: all; newest first as stored. */
	private Object messages(Request req) {
		boolean unreadOnly = "a".equals(req.param("unread"));
		return req.page(req.store().list("box_messages", m -> !unreadOnly || !m.get("is_read").getAsBoolean()));
	}

	private static JsonObject message(Request req) throws ApiError {
		JsonObject message = req.store().find("box_messages", req.require("id"));
		if (message == null) {
			throw new ApiError(ResponseCode.MESSAGE_NOT_FOUND);
		}
		return message;
	}
}
