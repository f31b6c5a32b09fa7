// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltetec.mezone.b.contants.ResponseCode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ad income, router, withdrawal, wholesale and the partner shop (/income/…, /router/…, /advertisement/…, /wholesale/…, /phicomm/…).
 * Store (seed-IncomeApi.json): ad_incomes (newest first; fee in yuan), withdrawals (status W waiting,
 * V paid, C refused, with its reason in description), router (the shop's router and its settings),
 * router_applications and ad_applications (status N waiting, D/A/B under way or done, C refused
 * with msg / reason), wholesale_goods (pf_price: tiers, amount_to below amount_from meaning no upper
 * bound), wholesale_ads, wholesale_cart (wholesale = goods id), wholesale_orders, phicomm_codes
 * (status "3" unused, "4" used; a seed code's use time is used_days back from today at clock) and
 * phicomm_awards (the award per phone sold, by model).
 */
class IncomeApi implements Api {
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	@Override
	public void register(StubServer server) {
		server.get("/income/adsincomeinfo/", req -> {
			JsonObject info = new JsonObject();
			info.addProperty("total", total(req.store()));
			info.addProperty("balance", balance(req.store()));
			return info;
		});
		server.get("/income/adsincomedetail/", req -> req.page(req.store().list("ad_incomes")));
		server.get("/income/withdrawstate/", this::withdrawState);
		server.get("/income/withdraw/get/", req -> {
			JsonObject info = new JsonObject();
			info.addProperty("total", total(req.store()));
			info.addProperty("balance", balance(req.store()));
			info.addProperty("available", available(req.store()));
			JsonObject last = lastOf(req.store(), "withdrawals");
			for (String key : new String[] { "bank", "name", "number" }) {
				info.addProperty(key, last == null ? "" : last.get(key).getAsString());
			}
			return info;
		});
		server.post("/income/withdraw/apply/", this::applyWithdraw);
		server.get("/router/router_status/", this::routerStatus);
		server.get("/router/router_config/", req -> req.store().get("router"));
		server.post("/router/router_config_update/", this::updateRouter);
		server.post("/router/router_apply/", req -> {
			JsonObject a = new JsonObject();
			a.addProperty("name", req.require("name"));
			a.addProperty("phone", phone(req));
			a.addProperty("description", req.param("description", ""));
			a.addProperty("status", "N");
			a.addProperty("msg", "");
			req.store().add("router_applications", a);
			return null;
		});
		server.post("/advertisement/application/add/", req -> {
			JsonObject last = lastOf(req.store(), "ad_applications");
			if (last != null && last.get("status").getAsString().equals("N")) {
				throw new ApiError(ResponseCode.PARAMS_ERROR.getStatus(), "您的广告投放申请正在审核中");
			}
			JsonObject a = new JsonObject();
			a.addProperty("name", req.require("name"));
			a.addProperty("phone", phone(req));
			a.addProperty("description", req.param("description", ""));
			a.addProperty("status", "N");
			a.addProperty("reason", "");
			req.store().add("ad_applications", a);
			return null;
		});
		server.get("/advertisement/application/status/", req -> {
			JsonObject last = lastOf(req.store(), "ad_applications");
			JsonObject s = new JsonObject();
			s.addProperty("status", last == null ? "Z" : last.get("status").getAsString());
			s.addProperty("reason", last == null ? "" : last.get("reason").getAsString());
			return s;
		});
		registerWholesale(server);
		registerPhicomm(server);
	}

	// ---- ad income and withdrawal ----

	private static BigDecimal sum(List<JsonObject> records, String field) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject r : records) {
			sum = sum.add(r.get(field).getAsBigDecimal());
		}
		return sum;
	}

	private static BigDecimal total(Store store) {
		return sum(store.list("ad_incomes"), "fee");
	}

	/** The income not yet paid out. */
	private static BigDecimal balance(Store store) {
		return total(store).subtract(sum(store.list("withdrawals", w -> w.get("status").getAsString().equals("V")), "amount"));
	}

	/** The balance less what waits to be paid out. */
	private static BigDecimal available(Store store) {
		BigDecimal a = balance(store).subtract(sum(store.list("withdrawals", w -> w.get("status").getAsString().equals("W")), "amount"));
		return a.max(BigDecimal.ZERO);
	}

	/**
	 * A: nothing to withdraw; W: an application waits; else the outcome of the last one (V paid,
	 * C refused) or Z when there was none.
	 */
	private Object withdrawState(Request req) {
		JsonObject last = lastOf(req.store(), "withdrawals");
		JsonObject state = new JsonObject();
		String status = last == null ? "Z" : last.get("status").getAsString();
		if (!status.equals("W") && available(req.store()).signum() <= 0) {
			status = "A";
		}
		state.addProperty("status", status);
		state.addProperty("time", last == null ? "" : last.get("time").getAsString());
		state.addProperty("fee", last == null ? "" : last.get("amount").getAsBigDecimal().toPlainString());
		state.addProperty("description", last == null ? "" : last.get("description").getAsString());
		return state;
	}

	/** An amount above nothing and within what is available, to the card given. */
	private Object applyWithdraw(Request req) throws ApiError {
		String number = req.require("number");
		String bank = req.require("bank");
		String name = req.require("name");
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.require("amount").trim());
		} catch (NumberFormatException e) {
			throw ApiError.form("amount", "请输入正确的提现金额");
		}
		if (!number.matches("\\d{12,20}")) {
			throw ApiError.form("number", "请输入正确的银行卡号");
		}
		JsonObject last = lastOf(req.store(), "withdrawals");
		if (last != null && last.get("status").getAsString().equals("W")) {
			throw new ApiError(ResponseCode.PARAMS_ERROR.getStatus(), "您的提现申请已提交，请等待审核");
		}
		if (amount.signum() <= 0 || amount.compareTo(available(req.store())) > 0) {
			throw ApiError.form("amount", "提现金额超出可提现金额");
		}
		JsonObject w = new JsonObject();
		w.addProperty("number", number);
		w.addProperty("bank", bank);
		w.addProperty("name", name);
		w.addProperty("amount", amount);
		w.addProperty("time", LocalDate.now().toString());
		w.addProperty("status", "W");
		w.addProperty("description", "");
		req.store().add("withdrawals", w);
		return null;
	}

	// ---- router and ad placement ----

	/** The last application's state (U when none), whether a router is bound, and the phone to use. */
	private Object routerStatus(Request req) {
		JsonObject last = lastOf(req.store(), "router_applications");
		JsonObject router = req.store().get("router");
		JsonObject s = new JsonObject();
		s.addProperty("apply_status", last == null ? "U" : last.get("status").getAsString());
		s.addProperty("is_bound", router == null ? 0 : router.get("is_bound").getAsInt());
		s.addProperty("msg", last == null ? "" : last.get("msg").getAsString());
		s.addProperty("phone", last == null ? req.store().get("shop").get("phone").getAsString() : last.get("phone").getAsString());
		return s;
	}

	private Object updateRouter(Request req) throws ApiError {
		JsonObject router = req.store().get("router");
		if (router == null || router.get("is_bound").getAsInt() != 1) {
			throw new ApiError(ResponseCode.OBJECT_NOT_FOUND.getStatus(), "您还没有路由器");
		}
		boolean phoneAuth = "1".equals(req.param("can_phone_auth"));
		JsonObject changes = new JsonObject();
		changes.addProperty("ssid", req.require("ssid"));
		changes.addProperty("content", req.require("content"));
		changes.addProperty("wechat_time", minutes(req, "wechat_time"));
		changes.addProperty("can_phone_auth", phoneAuth);
		changes.addProperty("is_captcha_needed", phoneAuth && "1".equals(req.param("is_captcha_needed")));
		if (phoneAuth) {
			changes.addProperty("phone_time", minutes(req, "phone_time"));
		}
		for (String key : changes.keySet()) {
			router.add(key, changes.get(key));
		}
		return null;
	}

	private static int minutes(Request req, String name) throws ApiError {
		int m = req.intParam(name, 0);
		if (m <= 0) {
			throw ApiError.form(name, "请输入认证时间");
		}
		return m;
	}

	/** A mobile or landline number. */
	private static String phone(Request req) throws ApiError {
		String phone = req.require("phone");
		if (!phone.matches("^1[34578]\\d{9}$") && !phone.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$")) {
			throw ApiError.form("phone", "请输入正确的电话号码");
		}
		return phone;
	}

	private static JsonObject lastOf(Store store, String collection) {
		List<JsonObject> all = store.list(collection);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	// ---- wholesale ----

	private void registerWholesale(StubServer server) {
		server.get("/wholesale/wholesale/", req -> req.page(req.store().list("wholesale_goods")));
		server.get("/wholesale/wholesale/ads/", req -> req.store().list("wholesale_ads"));
		server.get("/wholesale/wholesale/detail/", req -> goods(req.store(), req.require("wholesale_id")));
		server.post("/wholesale/cartitem/apply/", this::addToCart);
		server.get("/wholesale/cart/detail/", this::cart);
		server.post("/wholesale/cartitem/delete/", req -> {
			if (!req.store().delete("wholesale_cart", req.require("id"))) {
				throw new ApiError(ResponseCode.OBJECT_NOT_FOUND);
			}
			return null;
		});
		server.post("/wholesale/wholesaleorder/submit/", this::submitOrder);
		server.get("/wholesale/wholesaleorder/history/", req -> {
			List<JsonObject> orders = req.store().list("wholesale_orders");
			Collections.reverse(orders);
			return req.page(orders);
		});
		server.get("/wholesale/wholesaleorder/history/detail/", req -> {
			String sn = req.require("sn");
			List<JsonObject> found = req.store().list("wholesale_orders", o -> o.get("sn").getAsString().equals(sn));
			if (found.isEmpty()) {
				throw new ApiError(ResponseCode.ORDER_NOT_FOUND);
			}
			return found.get(0);
		});
	}

	private static JsonObject goods(Store store, Object id) throws ApiError {
		JsonObject g = store.find("wholesale_goods", id);
		if (g == null) {
			throw new ApiError(ResponseCode.PRODUCT_NOT_FOUND);
		}
		return g;
	}

	/**
	 * The unit price for amount: the last tier that takes it in (a tier whose amount_to is below
	 * its amount_from has no upper bound); null below the first tier.
	 */
	private static BigDecimal unitPrice(JsonObject goods, int amount) {
		BigDecimal price = null;
		for (JsonElement e : goods.getAsJsonArray("pf_price")) {
			JsonObject tier = e.getAsJsonObject();
			int from = tier.get("amount_from").getAsInt();
			int to = tier.get("amount_to").getAsInt();
			if (amount >= from && (to < from || amount <= to)) {
				price = tier.get("price").getAsBigDecimal();
			}
		}
		return price;
	}

	private static BigDecimal priceOrRefuse(JsonObject goods, int amount) throws ApiError {
		BigDecimal price = unitPrice(goods, amount);
		if (price == null) {
			throw ApiError.form("amount", goods.get("name").getAsString() + "未达到起批量");
		}
		return price;
	}

	/** Puts the goods into the cart, or adds the amount to its line there. */
	private Object addToCart(Request req) throws ApiError {
		JsonObject goods = goods(req.store(), req.require("wholesale"));
		int amount = req.intParam("amount", 0);
		String goodsId = goods.get("id").getAsString();
		List<JsonObject> lines = req.store().list("wholesale_cart", l -> l.get("wholesale").getAsString().equals(goodsId));
		int total = amount + (lines.isEmpty() ? 0 : lines.get(0).get("amount").getAsInt());
		priceOrRefuse(goods, total);
		if (lines.isEmpty()) {
			JsonObject line = new JsonObject();
			line.addProperty("wholesale", goods.get("id").getAsInt());
			line.addProperty("amount", total);
			req.store().add("wholesale_cart", line);
		} else {
			lines.get(0).addProperty("amount", total);
		}
		return null;
	}

	/** The cart lines priced by their tiers, with the receiver of the last order (else the shop's contact). */
	private Object cart(Request req) throws ApiError {
		JsonObject order = new JsonObject();
		JsonObject last = lastOf(req.store(), "wholesale_orders");
		JsonObject shop = req.store().get("shop");
		order.addProperty("name", last != null ? last.get("name").getAsString() : shop.get("contact").getAsString());
		order.addProperty("phone", last != null ? last.get("phone").getAsString() : shop.get("phone").getAsString());
		order.addProperty("address", last != null ? last.get("address").getAsString()
				: shop.get("region").getAsString() + shop.get("address").getAsString());
		JsonArray items = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject line : req.store().list("wholesale_cart")) {
			JsonObject goods = goods(req.store(), line.get("wholesale").getAsString());
			int amount = line.get("amount").getAsInt();
			BigDecimal price = unitPrice(goods, amount);
			if (price == null) {
				price = goods.getAsJsonArray("pf_price").get(0).getAsJsonObject().get("price").getAsBigDecimal();
			}
			JsonObject item = new JsonObject();
			item.addProperty("item_id", line.get("id").getAsString());
			item.addProperty("name", goods.get("name").getAsString());
			item.addProperty("price", money(price));
			item.addProperty("amount", amount);
			item.addProperty("good_price", money(price.multiply(BigDecimal.valueOf(amount))));
			item.add("pf_price", goods.get("pf_price"));
			items.add(item);
			total = total.add(price.multiply(BigDecimal.valueOf(amount)));
		}
		order.addProperty("total_price", total);
		order.add("cart_items", items);
		return order;
	}

	/** ids: [{id: cart line, amount, desc}]; the lines sent leave the cart and make the order. */
	private Object submitOrder(Request req) throws ApiError {
		String contact = req.require("contact");
		String phone = req.require("phone");
		String address = req.require("address");
		JsonArray ids;
		try {
			ids = JsonParser.parseString(req.require("ids")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw ApiError.form("ids", "请选择批发商品");
		}
		if (ids.size() == 0) {
			throw ApiError.form("ids", "请选择批发商品");
		}
		JsonArray items = new JsonArray();
		List<String> lineIds = new ArrayList<String>();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonElement e : ids) {
			JsonObject sent = e.getAsJsonObject();
			JsonObject line = req.store().find("wholesale_cart", sent.get("id").getAsString());
			if (line == null) {
				throw new ApiError(ResponseCode.OBJECT_NOT_FOUND.getStatus(), "进货单中没有这件商品");
			}
			JsonObject goods = goods(req.store(), line.get("wholesale").getAsString());
			int amount = sent.get("amount").getAsInt();
			BigDecimal price = priceOrRefuse(goods, amount);
			JsonObject item = new JsonObject();
			item.addProperty("name", goods.get("name").getAsString());
			item.addProperty("price", money(price));
			item.addProperty("amount", amount);
			item.addProperty("good_price", money(price.multiply(BigDecimal.valueOf(amount))));
			item.addProperty("description", sent.has("desc") ? sent.get("desc").getAsString() : "");
			items.add(item);
			total = total.add(price.multiply(BigDecimal.valueOf(amount)));
			lineIds.add(line.get("id").getAsString());
		}
		LocalDateTime now = LocalDateTime.now();
		int id = req.store().nextId("wholesale_orders");
		JsonObject order = new JsonObject();
		order.addProperty("id", id);
		order.addProperty("sn", String.format("PF%s%04d", now.format(DateTimeFormatter.BASIC_ISO_DATE), id));
		order.addProperty("time", now.format(MINUTE));
		order.addProperty("total_price", total);
		order.addProperty("name", contact);
		order.addProperty("phone", phone);
		order.addProperty("address", address);
		order.add("items", items);
		req.store().add("wholesale_orders", order);
		for (String lineId : lineIds) {
			req.store().delete("wholesale_cart", lineId);
		}
		return null;
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// ---- the Phicomm partner shop ----

	private void registerPhicomm(StubServer server) {
		server.get("/phicomm/couponcode/list/", this::codes);
		server.get("/phicomm/couponcode/detail/get/", req -> {
			JsonObject c = code(req);
			JsonObject d = new JsonObject();
			for (String key : new String[] { "code", "phone_model", "level", "discount" }) {
				d.add(key, c.get(key));
			}
			d.addProperty("imei", c.has("imei") ? c.get("imei").getAsString() : "");
			d.addProperty("phone", c.has("phone") ? c.get("phone").getAsString() : "");
			d.addProperty("use_time", useTime(c));
			return d;
		});
		server.post("/phicomm/couponcode/use/", this::useCode);
		server.get("/phicomm/salerecord/", this::sales);
		server.get("/phicomm/saleaward/", this::awards);
	}

	private static JsonObject code(Request req) throws ApiError {
		JsonObject c = req.store().find("phicomm_codes", req.require("id"));
		if (c == null) {
			throw new ApiError(ResponseCode.OBJECT_NOT_FOUND.getStatus(), "优惠码不存在");
		}
		return c;
	}

	/** When a used code was used ("" for an unused one). */
	private static String useTime(JsonObject code) {
		if (code.has("use_time")) {
			return code.get("use_time").getAsString();
		}
		if (code.has("used_days")) {
			return LocalDate.now().minusDays(code.get("used_days").getAsInt()) + " " + code.get("clock").getAsString();
		}
		return "";
	}

	/**
	 * The codes of a status (3 unused, 4 used), of a level and a phone model when given; items holds
	 * the page's codes (mylist) and the models among all codes of that status (model).
	 */
	private Object codes(Request req) throws ApiError {
		String status = req.require("status");
		String level = req.param("level", "");
		String model = req.param("phone_model", "");
		List<JsonObject> ofStatus = req.store().list("phicomm_codes", c -> c.get("status").getAsString().equals(status));
		Set<String> models = new LinkedHashSet<String>();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : ofStatus) {
			models.add(c.get("phone_model").getAsString());
			if ((level.isEmpty() || c.get("level").getAsString().equals(level))
					&& (model.isEmpty() || c.get("phone_model").getAsString().equals(model))) {
				JsonObject row = new JsonObject();
				row.addProperty("id", c.get("id").getAsString());
				row.addProperty("status", status);
				row.add("code", c.get("code"));
				row.addProperty("time", useTime(c));
				rows.add(row);
			}
		}
		if (status.equals("4")) {
			rows.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		}
		JsonObject page = req.page(rows);
		JsonObject items = new JsonObject();
		items.add("mylist", page.get("items"));
		JsonArray modelList = new JsonArray();
		for (String m : models) {
			modelList.add(m);
		}
		items.add("model", modelList);
		page.add("items", items);
		return page;
	}

	/** An unused code, given with its own text, is used for the phone of the IMEI. */
	private Object useCode(Request req) throws ApiError {
		JsonObject c = code(req);
		if (!c.get("code").getAsString().equals(req.param("code"))) {
			throw ApiError.form("code", "优惠码不正确");
		}
		if (!c.get("status").getAsString().equals("3")) {
			throw new ApiError(ResponseCode.PARAMS_ERROR.getStatus(), "该优惠码已使用");
		}
		String imei = req.require("IMEI");
		if (!imei.matches("\\d{15}")) {
			throw ApiError.form("IMEI", "IMEI号由15位数字组成");
		}
		String phone = req.param("phone", "");
		if (!phone.isEmpty() && !phone.matches("^1[34578]\\d{9}$")) {
			throw ApiError.form("phone", "手机号无效");
		}
		c.addProperty("status", "4");
		c.addProperty("imei", imei);
		c.addProperty("phone", phone);
		c.addProperty("use_time", LocalDateTime.now().format(MINUTE));
		return null;
	}

	/** Whether the day lies in the period (D today, M this month, S this quarter, Y this year) up to today. */
	private static boolean inPeriod(LocalDate day, String period) {
		LocalDate today = LocalDate.now();
		LocalDate from;
		switch (period) {
		case "D":
			from = today;
			break;
		case "M":
			from = today.withDayOfMonth(1);
			break;
		case "S":
			from = today.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
			break;
		case "Y":
			from = today.withDayOfYear(1);
			break;
		default:
			from = LocalDate.MIN;
		}
		return !day.isBefore(from) && !day.isAfter(today);
	}

	/** The phones sold with a used code in the period (newest first), of a model when given. */
	private Object sales(Request req) {
		String period = req.param("time", "");
		String model = req.param("phone_model", "");
		List<JsonObject> used = req.store().list("phicomm_codes",
				c -> c.get("status").getAsString().equals("4") && inPeriod(LocalDate.parse(useTime(c).substring(0, 10)), period));
		used.sort((a, b) -> useTime(b).compareTo(useTime(a)));
		Set<String> models = new LinkedHashSet<String>();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : used) {
			models.add(c.get("phone_model").getAsString());
			if (model.isEmpty() || c.get("phone_model").getAsString().equals(model)) {
				JsonObject row = new JsonObject();
				row.add("phone_model", c.get("phone_model"));
				row.addProperty("create_time", useTime(c));
				row.add("discount", c.get("discount"));
				rows.add(row);
			}
		}
		JsonObject page = req.page(rows);
		JsonObject items = new JsonObject();
		JsonArray modelList = new JsonArray();
		for (String m : models) {
			modelList.add(m);
		}
		items.add("phone_models", modelList);
		items.add("couponcodes", page.get("items"));
		page.add("items", items);
		return page;
	}

	/** The award of each phone sold with a used code (by its model's award), newest first, and their sum. */
	private Object awards(Request req) {
		List<JsonObject> used = req.store().list("phicomm_codes", c -> c.get("status").getAsString().equals("4"));
		used.sort((a, b) -> useTime(b).compareTo(useTime(a)));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject c : used) {
			String model = c.get("phone_model").getAsString();
			List<JsonObject> rule = req.store().list("phicomm_awards", a -> a.get("phone_model").getAsString().equals(model));
			if (rule.isEmpty()) {
				continue;
			}
			BigDecimal award = rule.get(0).get("award").getAsBigDecimal();
			JsonObject row = new JsonObject();
			row.addProperty("phone_model", model);
			row.addProperty("award", award.toPlainString());
			row.addProperty("create_time", useTime(c));
			rows.add(row);
			total = total.add(award);
		}
		JsonObject page = req.page(rows);
		page.addProperty("total", total.toPlainString());
		return page;
	}
}
