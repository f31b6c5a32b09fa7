// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.contants.ResponseCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Coupons, promotions and the shop union (/coupon/…, /alliance/…).
 * Collections: coupons, promotions, coupon_codes (what customers hold: type C coupon, P promotion,
 * D the union deal, with the code as password), coupon_tracks (uses of C and P codes),
 * union_shops (the other shops, with status toward this shop: S united, W asked by this shop,
 * A asking this shop, N none), union_tracks (uses of the union deal); the object union_deal.
 * Lists answer newest first.
 */
class CouponApi implements Api {
	private static final int MAX_UNION_SHOPS = 3;
	private static final String RECOMMEND = "推荐联营店铺";

	@Override
	public void register(StubServer server) {
		server.get("/coupon/coupon/", req -> {
			String type = req.param("type", "");
			// the voucher picker asks type=V: the running ones of that type
			return req.page(newestFirst(req.store().list("coupons", c -> type.isEmpty()
					|| type.equals(text(c, "type")) && "A".equals(text(c, "status")))));
		});
		server.post("/coupon/coupon/add/", this::addCoupon);
		server.get("/coupon/coupon/detail/", req -> coupon(req));
		server.post("/coupon/coupon/enable/", req -> setStatus(coupon(req), "B", "A", ResponseCode.INVALID_COUPON_OPERATE));
		server.post("/coupon/coupon/disable/", req -> setStatus(coupon(req), "A", "B", ResponseCode.INVALID_COUPON_OPERATE));
		server.post("/coupon/coupon/delete/", req -> delete(req, "coupons", coupon(req), ResponseCode.INVALID_COUPON_OPERATE));
		server.post("/coupon/coupon/handle/", this::handleCode);
		server.post("/coupon/coupon/used/", this::useCode);
		server.get("/coupon/coupontrack/", req -> req.page(newestFirst(req.store().list("coupon_tracks"))));

		server.get("/coupon/promotion/", req -> req.page(newestFirst(req.store().list("promotions"))));
		server.post("/coupon/promotion/add/", req -> savePromotion(req, null));
		server.post("/coupon/promotion/update/", req -> savePromotion(req, promotion(req)));
		server.get("/coupon/promotion/detail/", req -> promotion(req));
		server.post("/coupon/promotion/enable/", req -> setStatus(promotion(req), "B", "A", ResponseCode.INVALID_PROMOTION_OPERATE));
		server.post("/coupon/promotion/disable/", req -> setStatus(promotion(req), "A", "B", ResponseCode.INVALID_PROMOTION_OPERATE));
		server.post("/coupon/promotion/delete/", req -> delete(req, "promotions", promotion(req), ResponseCode.INVALID_PROMOTION_OPERATE));

		server.get("/alliance/deal/", this::deal);
		server.post("/alliance/deal/add/", req -> saveDeal(req, false));
		server.post("/alliance/deal/update/", req -> saveDeal(req, true));
		server.get("/alliance/dealtrack/", req -> req.page(newestFirst(req.store().list("union_tracks"))));

		server.get("/alliance/alliance/", req -> shopList(req, "S", "W"));
		server.get("/alliance/apply/", req -> shopList(req, "A"));
		server.get("/alliance/apply/count/", req -> {
			JsonObject count = new JsonObject();
			count.addProperty("count", req.store().list("union_shops", s -> "A".equals(text(s, "status"))).size());
			return count;
		});
		server.get("/alliance/alliance/valid_businesses/", this::validBusinesses);
		server.get("/alliance/alliance/detail/", this::shopDetail);
		server.post("/alliance/alliance/apply/", req -> unionStep(req, "N", "W"));
		server.post("/alliance/alliance/agree/", req -> unionStep(req, "A", "S"));
		server.post("/alliance/alliance/refuse/", req -> unionStep(req, "A", "N"));
		server.post("/alliance/alliance/delete/", req -> unionStep(req, "S", "N"));
		server.post("/alliance/alliance/cancle/", req -> unionStep(req, "W", "N"));
	}

	// ---------------------------------------------------------------- coupons

	private Object addCoupon(Request req) throws ApiError {
		String name = req.require("name");
		String type = req.require("type");
		if (!type.equals("E") && !type.equals("V")) {
			throw ApiError.form("type", "优惠券类型无效");
		}
		double discount = number(req, "discount");
		if (type.equals("E") ? discount <= 0 || discount >= 10 : discount <= 0) {
			throw ApiError.form("discount", type.equals("E") ? "折扣应在0到10折之间" : "代金券金额必须大于0");
		}
		boolean canCharge = "true".equals(req.param("can_charge"));
		boolean canDraw = "true".equals(req.param("can_draw"));
		int amount = 0;
		if (canCharge || canDraw) {
			amount = req.intParam("amount", 0);
			if (amount <= 0) {
				throw ApiError.form("amount", "请输入优惠券数量");
			}
		}
		String validTo = date(req, "valid_to");
		if (validTo.compareTo(today()) < 0) {
			throw ApiError.form("valid_to", "结束日期不能早于今天");
		}
		String useStart = time(req, "use_start");
		String useEnd = time(req, "use_end");
		if (useStart.compareTo(useEnd) >= 0) {
			throw ApiError.form("use_end", "结束时间应晚于开始时间");
		}
		JsonArray useDate = new JsonArray();
		for (String d : req.params("use_date")) {
			if (!d.equals("W") && !d.equals("D")) {
				throw ApiError.form("use_date", "使用日期无效");
			}
			useDate.add(d);
		}
		if (useDate.size() == 0) {
			throw ApiError.form("use_date", "请至少选择一类使用日期");
		}
		JsonObject c = new JsonObject();
		c.addProperty("name", name);
		c.addProperty("status", "A");
		c.addProperty("type", type);
		c.addProperty("discount", req.param("discount"));
		c.addProperty("amount", amount);
		c.addProperty("can_charge", canCharge);
		c.addProperty("can_draw", canDraw);
		c.addProperty("valid_from", today());
		c.addProperty("valid_to", validTo);
		c.add("use_date", useDate);
		c.addProperty("use_start", useStart);
		c.addProperty("use_end", useEnd);
		c.addProperty("is_takeout", false);
		c.addProperty("is_reservation", false);
		c.addProperty("is_shopping_offline", true);
		c.addProperty("description", req.require("description"));
		c.addProperty("image_raw", image(req, null));
		return req.store().add("coupons", c);
	}

	private static JsonObject coupon(Request req) throws ApiError {
		JsonObject c = req.store().find("coupons", req.param("id"));
		if (c == null) {
			throw new ApiError(ResponseCode.COUPON_NOT_FOUND);
		}
		return c;
	}

	/** A status step, e.g. A (running) to B (stopped); from any other status it fails. */
	private static Object setStatus(JsonObject record, String from, String to, ResponseCode refused) throws ApiError {
		if (!from.equals(text(record, "status"))) {
			throw new ApiError(refused);
		}
		record.addProperty("status", to);
		return record;
	}

	/** Only ended (C) or not started (D) records are deleted. */
	private static Object delete(Request req, String collection, JsonObject record, ResponseCode refused) throws ApiError {
		String status = text(record, "status");
		if (!"C".equals(status) && !"D".equals(status)) {
			throw new ApiError(refused);
		}
		req.store().delete(collection, text(record, "id"));
		return null;
	}

	// ---------------------------------------------------------------- codes

	/** The code a customer shows: what it gives, for the counter to check before using it. */
	private Object handleCode(Request req) throws ApiError {
		JsonObject code = code(req, req.require("password").trim());
		String type = text(code, "type");
		JsonObject out = new JsonObject();
		out.add("id", code.get("id"));
		out.addProperty("type", type);
		if (type.equals("D")) {
			JsonObject deal = req.store().get("union_deal");
			out.add("name", deal.get("name"));
			out.add("valid_to", deal.get("valid_to"));
			return out;
		}
		JsonObject target = target(req, code);
		out.add("name", target.get("name"));
		out.add("valid_to", target.get("valid_to"));
		if (type.equals("C")) {
			out.add("type_c", target.get("type"));
			out.add("use_date", target.get("use_date"));
			out.add("use_start", target.get("use_start"));
			out.add("use_end", target.get("use_end"));
		}
		return out;
	}

	/** Marks the code used and records the use: in coupon_tracks, or in union_tracks for the deal. */
	private Object useCode(Request req) throws ApiError {
		JsonObject code = req.store().find("coupon_codes", req.param("id"));
		if (code == null || !text(code, "type").equals(req.param("type"))) {
			throw new ApiError(ResponseCode.COUPON_NOT_FOUND);
		}
		code = code(req, text(code, "password"));
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		code.addProperty("used", true);
		code.addProperty("used_time", now);
		JsonObject track = new JsonObject();
		track.add("avatar", code.get("avatar"));
		track.add("nickname", code.get("nickname"));
		track.addProperty("used_time", now);
		if (text(code, "type").equals("D")) {
			JsonObject from = req.store().find("union_shops", text(code, "target"));
			track.addProperty("from_business_name", from == null ? "" : text(from, "name"));
			req.store().add("union_tracks", track);
		} else {
			track.add("name", target(req, code).get("name"));
			req.store().add("coupon_tracks", track);
		}
		return null;
	}

	/** The unused code with this password, whose coupon, promotion or union deal is in force. */
	private static JsonObject code(Request req, String password) throws ApiError {
		List<JsonObject> found = req.store().list("coupon_codes", c -> password.equals(text(c, "password")));
		if (found.isEmpty()) {
			throw new ApiError(ResponseCode.USER_HAVE_NOT_COUPON);
		}
		JsonObject code = found.get(0);
		if (code.has("used") && code.get("used").getAsBoolean()) {
			throw new ApiError(ResponseCode.INVALID_COUPON_OPERATE.getStatus(), "该优惠码已使用");
		}
		String type = text(code, "type");
		if (type.equals("D")) {
			JsonObject deal = req.store().get("union_deal");
			if (deal == null) {
				throw new ApiError(ResponseCode.DEAL_NOT_FOUND);
			}
			if (text(deal, "valid_to").compareTo(today()) < 0) {
				throw new ApiError(ResponseCode.INVALID_PROMOTION);
			}
			return code;
		}
		JsonObject target = target(req, code);
		if (!"A".equals(text(target, "status")) || text(target, "valid_to").compareTo(today()) < 0) {
			throw new ApiError(type.equals("C") ? ResponseCode.INVALID_COUPON : ResponseCode.INVALID_PROMOTION);
		}
		return code;
	}

	private static JsonObject target(Request req, JsonObject code) throws ApiError {
		boolean isCoupon = text(code, "type").equals("C");
		JsonObject target = req.store().find(isCoupon ? "coupons" : "promotions", text(code, "target"));
		if (target == null) {
			throw new ApiError(isCoupon ? ResponseCode.COUPON_NOT_FOUND : ResponseCode.PROMOTION_NOT_FOUND);
		}
		return target;
	}

	// ---------------------------------------------------------------- promotions

	private Object savePromotion(Request req, JsonObject old) throws ApiError {
		String name = req.require("name");
		String validFrom = date(req, "valid_from");
		String validTo = date(req, "valid_to");
		if (validTo.compareTo(validFrom) < 0) {
			throw ApiError.form("valid_to", "结束日期不能早于开始日期");
		}
		JsonObject rule = rule(req);
		String description = req.require("description");
		JsonObject p = old != null ? old : new JsonObject();
		p.addProperty("name", name);
		if (old == null) {
			JsonArray type = new JsonArray();
			type.add(req.param("type", "P"));
			p.add("type", type);
			p.addProperty("status", validFrom.compareTo(today()) > 0 ? "D" : "A");
		}
		p.addProperty("valid_from", validFrom);
		p.addProperty("valid_to", validTo);
		p.add("rule", rule);
		p.addProperty("description", description);
		p.addProperty("image_raw", image(req, old == null ? null : text(old, "image_raw")));
		return old != null ? p : req.store().add("promotions", p);
	}

	private static JsonObject promotion(Request req) throws ApiError {
		JsonObject p = req.store().find("promotions", req.param("id"));
		if (p == null) {
			throw new ApiError(ResponseCode.PROMOTION_NOT_FOUND);
		}
		return p;
	}

	/**
	 * The rule of a promotion or of the union deal: type_c F (spend X) or A (add X, gifts only),
	 * condition, type_p D discount, M money off, R a voucher back (coupon), G a gift.
	 */
	private static JsonObject rule(Request req) throws ApiError {
		String typeC = req.require("type_c");
		String typeP = req.require("type_p");
		if (!typeC.equals("F") && !typeC.equals("A") || !"DMRG".contains(typeP) || typeP.length() != 1
				|| typeC.equals("A") && !typeP.equals("G")) {
			throw ApiError.form("type_p", "请选择一项优惠方式");
		}
		int condition = req.intParam("condition", -1);
		if (condition < 0) {
			throw ApiError.form("condition", "请输入优惠条件");
		}
		JsonObject rule = new JsonObject();
		rule.addProperty("type_c", typeC);
		rule.addProperty("condition", condition);
		rule.addProperty("type_p", typeP);
		if (typeP.equals("R")) {
			JsonObject c = req.store().find("coupons", req.require("coupon"));
			if (c == null || !"V".equals(text(c, "type")) || !"A".equals(text(c, "status"))) {
				throw ApiError.form("coupon", "请选择一张有效的代金券");
			}
			JsonObject voucher = new JsonObject();
			voucher.add("id", c.get("id"));
			voucher.add("name", c.get("name"));
			rule.add("coupon", voucher);
			rule.addProperty("preferential", "");
		} else {
			String preferential = req.require("preferential");
			if (typeP.equals("D") || typeP.equals("M")) {
				double v = number(req, "preferential");
				if (v <= 0 || typeP.equals("D") && v >= 10) {
					throw ApiError.form("preferential", typeP.equals("D") ? "折扣应在0到10折之间" : "减免金额必须大于0");
				}
			}
			rule.addProperty("preferential", preferential);
		}
		return rule;
	}

	// ---------------------------------------------------------------- union deal

	/**
	 * The deal with operate: 1 none yet (add), 2 editable, 0 shown only: while it is in force and
	 * shops are united with it, it may not change.
	 */
	private Object deal(Request req) {
		JsonObject deal = req.store().get("union_deal");
		JsonObject out = new JsonObject();
		if (deal == null) {
			out.addProperty("operate", "1");
			return out;
		}
		for (Map.Entry<String, JsonElement> e : deal.entrySet()) {
			out.add(e.getKey(), e.getValue());
		}
		out.addProperty("operate", locked(req, deal) ? "0" : "2");
		return out;
	}

	private static boolean locked(Request req, JsonObject deal) {
		return text(deal, "valid_to").compareTo(today()) >= 0
				&& !req.store().list("union_shops", s -> "S".equals(text(s, "status"))).isEmpty();
	}

	private Object saveDeal(Request req, boolean update) throws ApiError {
		JsonObject deal = req.store().get("union_deal");
		if (update) {
			if (deal == null || !text(deal, "id").equals(req.param("id"))) {
				throw new ApiError(ResponseCode.DEAL_NOT_FOUND);
			}
			if (locked(req, deal)) {
				throw new ApiError(ResponseCode.NOT_ALLOW_UPDATE);
			}
		} else if (deal != null) {
			throw new ApiError(ResponseCode.NOT_ALLOW_CREATE);
		}
		String validTo = date(req, "valid_to");
		if (validTo.compareTo(today()) < 0) {
			throw ApiError.form("valid_to", "结束日期不能早于今天");
		}
		JsonObject rule = rule(req);
		String description = req.require("description");
		JsonObject saved = new JsonObject();
		saved.addProperty("id", update ? text(deal, "id") : "1");
		saved.addProperty("name", dealName(rule));
		saved.addProperty("valid_to", validTo);
		saved.add("rule", rule);
		saved.addProperty("description", description);
		req.store().put("union_deal", saved);
		return saved;
	}

	/** The deal's title from its rule, e.g. 满100元打8折, 加20元送饮料. */
	private static String dealName(JsonObject rule) {
		String p = text(rule, "preferential");
		String head = (text(rule, "type_c").equals("A") ? "加" : "满") + text(rule, "condition") + "元";
		switch (text(rule, "type_p")) {
		case "D":
			return head + "打" + p + "折";
		case "M":
			return head + "减" + p + "元";
		case "R":
			return head + "返" + text(rule.getAsJsonObject("coupon"), "name");
		default:
			return head + "送" + p;
		}
	}

	// ---------------------------------------------------------------- union shops

	private Object shopList(Request req, String... statuses) {
		JsonArray out = new JsonArray();
		for (JsonObject s : req.store().list("union_shops")) {
			for (String status : statuses) {
				if (status.equals(text(s, "status"))) {
					out.add(shopApply(req, s));
				}
			}
		}
		return out;
	}

	private static JsonObject shopApply(Request req, JsonObject s) {
		JsonObject a = new JsonObject();
		a.add("id", s.get("id"));
		a.add("name", s.get("name"));
		a.add("status", s.get("status"));
		a.add("industry", s.get("industry"));
		a.addProperty("distance", distance(req, s));
		a.add("logo_thumbnails", s.get("logo"));
		return a;
	}

	/**
	 * Shops of other industries not united or asked by this shop (N, or A: asking this shop),
	 * grouped by industry; the search q matches name, industry or a category. Without q the
	 * recommended ones come first in their own group.
	 */
	private Object validBusinesses(Request req) {
		String q = req.param("q", "").trim();
		String own = ownIndustry(req);
		List<JsonObject> valid = req.store().list("union_shops", s -> !own.equals(text(s, "industry"))
				&& ("N".equals(text(s, "status")) || "A".equals(text(s, "status"))));
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		if (q.isEmpty()) {
			groups.put(RECOMMEND, new JsonArray());
		}
		int total = 0;
		for (JsonObject s : valid) {
			if (!q.isEmpty() && !text(s, "name").contains(q) && !text(s, "industry").contains(q)
					&& !s.get("categories").toString().contains(q)) {
				continue;
			}
			total++;
			if (q.isEmpty() && s.has("recommended") && s.get("recommended").getAsBoolean()) {
				groups.get(RECOMMEND).add(shopApply(req, s));
			}
			groups.computeIfAbsent(text(s, "industry"), k -> new JsonArray()).add(shopApply(req, s));
		}
		JsonArray businesses = new JsonArray();
		for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
			if (g.getValue().size() > 0) {
				JsonObject group = new JsonObject();
				group.addProperty("name", g.getKey());
				group.add("items", g.getValue());
				businesses.add(group);
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("total", total);
		out.add("businesses", businesses);
		return out;
	}

	private Object shopDetail(Request req) throws ApiError {
		JsonObject s = unionShop(req);
		JsonObject d = new JsonObject();
		d.add("logo", s.get("logo"));
		d.add("business_name", s.get("name"));
		d.add("industry", s.get("industry"));
		d.add("categories", s.get("categories"));
		d.add("address", s.get("address"));
		d.add("deal_name", s.get("deal_name"));
		d.add("description", s.get("deal_description"));
		d.add("phone", s.get("phone"));
		return d;
	}

	/**
	 * One step of a union between this shop and another: apply N→W, agree A→S, refuse A→N,
	 * delete S→N, cancel W→N. At most three shops are united or asked; shops of this shop's own
	 * industry may not unite.
	 */
	private Object unionStep(Request req, String from, String to) throws ApiError {
		JsonObject s = unionShop(req);
		if (!from.equals(text(s, "status"))) {
			throw new ApiError(ResponseCode.ALLIANCE_NOT_FOUND);
		}
		if (to.equals("W") || to.equals("S")) {
			if (ownIndustry(req).equals(text(s, "industry"))) {
				throw new ApiError(ResponseCode.INDUSTRY_CAN_NOT_EQUAL);
			}
			int taken = req.store().list("union_shops", x -> "S".equals(text(x, "status")) || "W".equals(text(x, "status"))).size();
			if (taken >= MAX_UNION_SHOPS) {
				throw new ApiError(ResponseCode.REQUEST_NOT_ALLOWED_3);
			}
		}
		s.addProperty("status", to);
		return null;
	}

	private static JsonObject unionShop(Request req) throws ApiError {
		JsonObject s = req.store().find("union_shops", req.param("id"));
		if (s == null) {
			throw new ApiError(ResponseCode.BUSINESS_NOT_FOUND);
		}
		return s;
	}

	private static String ownIndustry(Request req) {
		JsonObject shop = req.store().get("shop");
		JsonObject industry = shop == null ? null : req.store().find("industries", text(shop, "industry"));
		return industry == null ? "" : text(industry, "name");
	}

	/** Metres between this shop and s, from their coordinates (x latitude, y longitude). */
	private static int distance(Request req, JsonObject s) {
		JsonObject shop = req.store().get("shop");
		try {
			double lat1 = Math.toRadians(Double.parseDouble(text(shop, "coordinate_x")));
			double lng1 = Math.toRadians(Double.parseDouble(text(shop, "coordinate_y")));
			double lat2 = Math.toRadians(Double.parseDouble(text(s, "coordinate_x")));
			double lng2 = Math.toRadians(Double.parseDouble(text(s, "coordinate_y")));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
			return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static List<JsonObject> newestFirst(List<JsonObject> records) {
		List<JsonObject> out = new ArrayList<JsonObject>(records);
		Collections.reverse(out);
		return out;
	}

	/** The member as text; "" when it is missing or null. */
	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A date sent as y-M-d (2016-3-5 or 2016-03-05), as yyyy-MM-dd. */
	private static String date(Request req, String name) throws ApiError {
		String value = req.require(name).trim();
		SimpleDateFormat in = new SimpleDateFormat("y-M-d");
		in.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(value));
		} catch (ParseException e) {
			throw ApiError.form(name, "日期格式有误");
		}
	}

	/** A time of day sent as H:mm, as HH:mm. */
	private static String time(Request req, String name) throws ApiError {
		String value = req.require(name).trim();
		if (!value.matches("([01]?\\d|2[0-3]):[0-5]\\d")) {
			throw ApiError.form(name, "时间格式有误");
		}
		return value.length() == 4 ? "0" + value : value;
	}

	private static double number(Request req, String name) throws ApiError {
		try {
			return Double.parseDouble(req.require(name).trim());
		} catch (NumberFormatException e) {
			throw ApiError.form(name, "请输入数字");
		}
	}

	/** The path of the image uploaded under "image", else the old one. */
	private static String image(Request req, String old) {
		Upload file = req.file("image");
		return file == null ? old : req.server().saveUpload(file);
	}
}
