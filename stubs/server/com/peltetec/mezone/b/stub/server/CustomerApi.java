// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.contants.ResponseCode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Customers, member cards, orders and reviews (/customer/…, /shopping/…, /comment/…).
 * Store (seed-CustomerApi.json): vipcard_tiers (the four tiers' default names by position),
 * vipcards (the opened cards; id is the card id), vip_members (vipcard = card id), likers,
 * group_messages, shop_orders (status as a code; age_days and clock give the time it was made,
 * counted back from today), comments (with the customer's three scores) and
 * comment_industry_avg.
 */
class CustomerApi implements Api {
	/** Order status codes and the texts the app shows and compares. */
	static final Map<String, String> ORDER_STATUS = new LinkedHashMap<String, String>();
	static {
		ORDER_STATUS.put("N", "待处理");
		ORDER_STATUS.put("P", "配送中");
		ORDER_STATUS.put("A", "已接受");
		ORDER_STATUS.put("O", "已完成");
		ORDER_STATUS.put("D", "已拒绝");
		ORDER_STATUS.put("C", "客户取消");
	}

	/** Days back from today (inclusive) that each querytime takes in. */
	static final Map<String, Integer> QUERY_DAYS = new LinkedHashMap<String, Integer>();
	static {
		QUERY_DAYS.put("N", 0);
		QUERY_DAYS.put("Y", 1);
		QUERY_DAYS.put("T", 2);
		QUERY_DAYS.put("W", 6);
		QUERY_DAYS.put("M", 29);
	}

	@Override
	public void register(StubServer server) {
		server.get("/customer/vipcard", this::cards);
		server.get("/customer/vipcard/detail/", req -> card(req.store().get("shop"), cardOf(req, "id")));
		server.post("/customer/vipcard/edit/", this::editCard);
		server.get("/customer/liker/", req -> req.page(req.store().list("likers")));
		server.get("/customer/vip/", req -> {
			String cardId = cardOf(req, "id").get("id").getAsString();
			return req.page(req.store().list("vip_members", m -> m.get("vipcard").getAsString().equals(cardId)));
		});
		server.post("/customer/vip/add/", this::addMember);
		server.post("/customer/vip/move/", req -> {
			List<JsonObject> members = members(req);
			JsonElement cardId = cardOf(req, "vipcard_id").get("id");
			for (JsonObject m : members) {
				m.add("vipcard", cardId);
			}
			return null;
		});
		server.post("/customer/vip/delete/", req -> {
			for (JsonObject m : members(req)) {
				req.store().delete("vip_members", m.get("id").getAsString());
			}
			return null;
		});
		server.post("/customer/groupmessage/send/", this::sendGroupMessage);
		server.get("/shopping/order/", this::orders);
		server.get("/shopping/order/detail/", req -> orderDetail(order(req)));
		server.post("/shopping/order/accept/", this::acceptOrder);
		server.post("/shopping/order/deny/", req -> {
			JsonObject order = pendingOrder(req);
			String reason = req.require("reason");
			order.addProperty("status", "D");
			order.addProperty("deny_reason", reason);
			return null;
		});
		server.get("/comment/commentscore/", this::scores);
		server.get("/comment/comment/", req -> req.page(comments(req, false)));
		server.get("/comment/commentsnoreply/", req -> req.page(comments(req, true)));
		server.post("/comment/comment/reply/", req -> {
			JsonObject comment = req.store().find("comments", req.require("id"));
			if (comment == null) {
				throw new ApiError(ResponseCode.OBJECT_NOT_FOUND);
			}
			comment.addProperty("bcomment_content", req.require("content").trim());
			return null;
		});
	}

	// ---- member cards

	/** The four tiers by position: the opened card where there is one, else the tier unopened (no card_id). */
	private Object cards(Request req) {
		JsonObject shop = req.store().get("shop");
		JsonObject tiers = req.store().get("vipcard_tiers");
		JsonArray out = new JsonArray();
		for (int position = 0; position < tiers.size(); position++) {
			JsonObject opened = openedAt(req, position);
			if (opened != null) {
				out.add(card(shop, opened));
			} else {
				JsonObject c = new JsonObject();
				c.addProperty("position", position);
				c.addProperty("is_default", position == 0);
				c.add("card_name", tiers.get(String.valueOf(position)));
				c.add("card_id", JsonNull.INSTANCE);
				c.addProperty("is_overlap_coupon", false);
				out.add(c);
			}
		}
		return out;
	}

	private static JsonObject card(JsonObject shop, JsonObject stored) {
		JsonObject c = new JsonObject();
		c.addProperty("card_id", stored.get("id").getAsString());
		c.add("position", stored.get("position"));
		c.add("is_default", stored.get("is_default"));
		c.add("card_name", stored.get("card_name"));
		c.add("discount", stored.get("discount"));
		c.add("description", stored.get("description"));
		c.add("is_overlap_coupon", stored.get("is_overlap_coupon"));
		c.add("business", shop.get("bid"));
		return c;
	}

	private static JsonObject openedAt(Request req, int position) {
		List<JsonObject> found = req.store().list("vipcards", c -> c.get("position").getAsInt() == position);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The opened card whose id is sent under name. */
	private static JsonObject cardOf(Request req, String name) throws ApiError {
		JsonObject card = req.store().find("vipcards", req.require(name));
		if (card == null) {
			throw new ApiError(ResponseCode.OBJECT_NOT_FOUND.getStatus(), "会员卡不存在");
		}
		return card;
	}

	/** With an id, edits that card; without, opens the tier at position. */
	private Object editCard(Request req) throws ApiError {
		String name = req.require("name");
		String discount = req.require("discount");
		String description = req.require("description");
		float d;
		try {
			d = Float.parseFloat(discount);
		} catch (NumberFormatException e) {
			d = -1;
		}
		if (d < 0 || d >= 10) {
			throw ApiError.form("discount", "折扣应在0到9.9折之间");
		}
		JsonObject card;
		if (req.has("id")) {
			card = cardOf(req, "id");
		} else {
			int position = req.intParam("position", -1);
			if (position < 0 || position >= req.store().get("vipcard_tiers").size()) {
				throw new ApiError(ResponseCode.PARAMS_ERROR);
			}
			if (openedAt(req, position) != null) {
				throw ApiError.form("position", "该会员卡已开通");
			}
			card = new JsonObject();
			card.addProperty("position", position);
			card.addProperty("is_default", position == 0);
			req.store().add("vipcards", card);
		}
		card.addProperty("card_name", name);
		card.addProperty("discount", discount);
		card.addProperty("description", description);
		card.addProperty("is_overlap_coupon", Boolean.parseBoolean(req.param("is_overlap_coupon")));
		return null;
	}

	// ---- members and likers

	private Object addMember(Request req) throws ApiError {
		String name = req.require("name");
		String sex = req.require("sex");
		String phone = req.require("phone");
		JsonObject card = cardOf(req, "id");
		if (!sex.equals("M") && !sex.equals("F")) {
			throw ApiError.form("sex", "请选择会员性别");
		}
		if (!phone.matches("^1[3-8]\\d{9}$")) {
			throw ApiError.form("phone", "请输入正确的手机号");
		}
		JsonObject m = new JsonObject();
		m.add("vipcard", card.get("id"));
		m.addProperty("name", name);
		m.addProperty("sex", sex);
		m.addProperty("phone", phone);
		m.addProperty("avatar", "");
		req.store().add("vip_members", m);
		return null;
	}

	/** The members named by ids ("3,7,9"); an empty list or an unknown id is refused. */
	private static List<JsonObject> members(Request req) throws ApiError {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (String id : req.require("ids").split(",")) {
			JsonObject m = req.store().find("vip_members", id.trim());
			if (m == null) {
				throw new ApiError(ResponseCode.OBJECT_NOT_FOUND.getStatus(), "会员不存在");
			}
			out.add(m);
		}
		return out;
	}

	private Object sendGroupMessage(Request req) throws ApiError {
		String content = req.require("content");
		boolean all = "1".equals(req.param("all_member"));
		boolean again = "1".equals(req.param("again_member"));
		if (!all && !again) {
			throw ApiError.form("all_member", "请选择发送对象");
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("content", content);
		msg.addProperty("all_member", all);
		msg.addProperty("again_member", again);
		JsonArray products = new JsonArray();
		for (String p : req.params("products")) {
			products.add(p);
		}
		msg.add("products", products);
		req.store().add("group_messages", msg);
		return null;
	}

	// ---- orders

	private Object orders(Request req) {
		Integer days = QUERY_DAYS.get(req.param("querytime", "N"));
		String type = req.param("ordertype", "A");
		String status = req.param("orderstatus", "N");
		List<JsonObject> found = req.store().list("shop_orders", o ->
				o.get("age_days").getAsInt() <= (days == null ? 0 : days)
				&& (type.equals("A") || o.get("type").getAsString().equals(type))
				&& o.get("status").getAsString().equals(status));
		// newest first
		found.sort(Comparator.comparingInt((JsonObject o) -> o.get("age_days").getAsInt())
				.thenComparing(o -> o.get("clock").getAsString(), Comparator.reverseOrder()));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : found) {
			JsonObject row = new JsonObject();
			for (String key : new String[] { "id", "type", "sn", "price", "contact", "phone", "items" }) {
				row.add(key, o.get(key));
			}
			row.addProperty("create_time", createTime(o));
			row.addProperty("status", ORDER_STATUS.get(o.get("status").getAsString()));
			rows.add(row);
		}
		return req.page(rows);
	}

	private static String createTime(JsonObject order) {
		return LocalDate.now().minusDays(order.get("age_days").getAsInt()) + " " + order.get("clock").getAsString();
	}

	private static JsonObject orderDetail(JsonObject o) {
		JsonObject d = new JsonObject();
		for (String key : new String[] { "sn", "price", "contact", "phone", "needs", "address", "payment",
				"invoice_title", "discount", "num_people", "items" }) {
			d.add(key, o.has(key) ? o.get(key) : JsonNull.INSTANCE);
		}
		d.addProperty("create_time", createTime(o));
		d.addProperty("status", ORDER_STATUS.get(o.get("status").getAsString()));
		if (o.has("booking_clock")) {
			d.addProperty("booking_time", LocalDate.now().minusDays(o.get("age_days").getAsInt()) + " "
					+ o.get("booking_clock").getAsString());
		}
		return d;
	}

	private static JsonObject order(Request req) throws ApiError {
		JsonObject order = req.store().find("shop_orders", req.require("id"));
		if (order == null) {
			throw new ApiError(ResponseCode.ORDER_NOT_FOUND);
		}
		return order;
	}

	/** The order sent, if it still waits for an answer. */
	private static JsonObject pendingOrder(Request req) throws ApiError {
		JsonObject order = order(req);
		if (!order.get("status").getAsString().equals("N")) {
			throw new ApiError(ResponseCode.PARAMS_ERROR.getStatus(), "订单已处理");
		}
		return order;
	}

	/** A takeaway goes out for delivery in the time chosen; a reservation is accepted. */
	private Object acceptOrder(Request req) throws ApiError {
		JsonObject order = pendingOrder(req);
		if (order.get("type").getAsString().equals("T")) {
			String time = req.require("deliverytime");
			if (!time.matches("15|30|45|60")) {
				throw ApiError.form("deliverytime", "请选择送达时间");
			}
			order.addProperty("deliverytime", time);
			order.addProperty("status", "P");
		} else {
			order.addProperty("status", "A");
		}
		return null;
	}

	// ---- reviews

	private static List<JsonObject> comments(Request req, boolean unrepliedOnly) {
		List<JsonObject> found = req.store().list("comments", c -> !unrepliedOnly
				|| c.get("bcomment_content") == null || c.get("bcomment_content").isJsonNull());
		// newest first
		found.sort(Comparator.comparing((JsonObject c) -> c.get("create_time").getAsString()).reversed());
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : found) {
			JsonObject row = new JsonObject();
			for (String key : new String[] { "id", "nickname", "avatar", "content", "create_time", "bcomment_content" }) {
				row.add(key, c.get(key));
			}
			out.add(row);
		}
		return out;
	}

	/** The shop's mean scores over its reviews (one decimal), with the industry's. */
	private Object scores(Request req) {
		List<JsonObject> all = req.store().list("comments");
		JsonObject avg = req.store().get("comment_industry_avg");
		JsonObject out = new JsonObject();
		for (String key : new String[] { "business_score", "service_score", "product_score" }) {
			double sum = 0;
			for (JsonObject c : all) {
				sum += c.get(key).getAsDouble();
			}
			out.addProperty(key, all.isEmpty() ? 0 : Math.round(sum * 10 / all.size()) / 10.0);
			out.add("avg_" + key, avg.get(key));
		}
		return out;
	}
}
