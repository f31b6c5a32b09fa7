// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.contants.ResponseCode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The shop's settings and information (/business/…, /industry/…, /area/…, booking and delivery rules, /service/…).
 * The shop is the store's "shop" object; it names its industry, categories, business areas and
 * tags by id, and keeps uploaded files (logo_raw, license, images) as /media/ paths.
 */
class ShopApi implements Api {
	private static final String MOBILE = "^1[34578]\\d{9}$";
	private static final String LANDLINE = "^0\\d{2,3}-?[1-9]\\d{5,7}$";
	private static final String TIME = "^([01]\\d|2[0-3]):[0-5]\\d$";

	@Override
	public void register(StubServer server) {
		server.post("/business/business/apply/", this::apply);
		server.get("/business/businessinfo/detail/", req -> businessInfo(req.store()));
		server.post("/business/businessinfo/update/", this::updateInfo);
		server.get("/business/business/businessintro/", this::intro);
		server.post("/business/business/businessintro/change/", this::changeIntro);
		server.post("/business/business/businessinfo/logo/change/", this::changeLogo);
		server.post("/business/business/business_hours/change/", this::changeHours);
		server.get("/business/businesstag/", this::tags);
		server.post("/business/businesstag/update/", this::updateTags);
		server.get("/industry/industry/", req -> refs(req.store(), "industries", null));
		server.get("/industry/category/", this::categories);
		server.get("/area/area/", this::areas);
		server.get("/area/hotcity/", this::hotCities);
		server.get("/product/bookrule/get/", this::bookRule);
		server.post("/product/bookrule/set/", this::setBookRule);
		server.get("/product/deliveryrule/get/", req -> req.store().get("deliveryrule"));
		server.post("/product/deliveryrule/set/", this::setDeliveryRule);
		server.get("/service/feedback/", this::feedbackPage);
		server.post("/service/feedback/", this::feedback);
		server.getOpen("/service/protocol/", this::protocol);
	}

	/**
	 * The shop's information as BusinessInfoDetail reads it: its areas, industry and categories as
	 * {id, name}.
	 */
	private static JsonObject businessInfo(Store store) {
		JsonObject shop = store.get("shop");
		JsonObject out = new JsonObject();
		for (String key : new String[] { "name", "coordinate_x", "coordinate_y", "address", "contact", "phone",
				"phone2", "region", "license" }) {
			out.addProperty(key, text(shop, key));
		}
		out.add("areas", refs(store, "areas", shop.get("areas")));
		JsonArray industry = refs(store, "industries", single(shop.get("industry")));
		out.add("industry", industry.size() > 0 ? industry.get(0) : null);
		out.add("categories", refs(store, "categories", shop.get("categories")));
		return out;
	}

	/** The review application: only while the shop is neither passed nor being reviewed. */
	private Object apply(Request req) throws ApiError {
		JsonObject shop = req.store().get("shop");
		String status = text(shop, "status");
		if (status.equals("S") || status.equals("V")) {
			throw new ApiError(ResponseCode.VERIFYING_BUSINESS);
		}
		String name = req.require("name");
		JsonArray areas = ids(req, "areas", "areas", "请选择1到3个商圈");
		JsonObject industry = req.store().find("industries", req.require("industry"));
		if (industry == null) {
			throw ApiError.form("industry", "行业不存在");
		}
		JsonArray categories = categoryIds(req, industry.get("id").getAsString());
		String address = req.require("address");
		String contact = contact(req);
		String phone = phone(req, "phone", true);
		String[] xy = coordinates(req);

		shop.addProperty("name", name);
		shop.add("areas", areas);
		shop.add("industry", industry.get("id"));
		shop.add("categories", categories);
		shop.addProperty("address", address);
		shop.addProperty("contact", contact);
		shop.addProperty("phone", phone);
		shop.addProperty("region", req.param("region", ""));
		if (xy != null) {
			shop.addProperty("coordinate_x", xy[0]);
			shop.addProperty("coordinate_y", xy[1]);
		}
		Upload license = req.file("license");
		if (license != null) {
			shop.addProperty("license", req.server().saveUpload(license));
		}
		shop.addProperty("status", "W");
		shop.addProperty("notice", "");
		return null;
	}

	private Object updateInfo(Request req) throws ApiError {
		JsonObject shop = req.store().get("shop");
		JsonArray categories = categoryIds(req, text(shop, "industry"));
		String address = req.require("address");
		String contact = contact(req);
		String phone = phone(req, "phone", true);
		String phone2 = phone(req, "phone2", false);
		String[] xy = coordinates(req);
		shop.add("categories", categories);
		shop.addProperty("address", address);
		shop.addProperty("contact", contact);
		shop.addProperty("phone", phone);
		shop.addProperty("phone2", phone2);
		if (xy != null) {
			shop.addProperty("coordinate_x", xy[0]);
			shop.addProperty("coordinate_y", xy[1]);
		}
		if (req.has("region")) {
			shop.addProperty("region", req.param("region"));
		}
		return null;
	}

	private Object intro(Request req) {
		JsonObject shop = req.store().get("shop");
		JsonObject out = new JsonObject();
		for (String key : new String[] { "name", "slogan", "avg_spend", "details", "opening_time", "closing_time" }) {
			out.addProperty(key, text(shop, key));
		}
		out.add("images", images(shop));
		return out;
	}

	/** Slogan (at most 24, a Chinese character counting 2), details, average spend, photos 1 to 3. */
	private Object changeIntro(Request req) throws ApiError {
		JsonObject shop = req.store().get("shop");
		String slogan = req.require("slogan");
		int length = 0;
		for (int i = 0; i < slogan.length(); i = slogan.offsetByCodePoints(i, 1)) {
			length += Character.UnicodeScript.of(slogan.codePointAt(i)) == Character.UnicodeScript.HAN ? 2 : 1;
		}
		if (length > 24) {
			throw ApiError.form("slogan", "一句话简介过长");
		}
		String details = req.require("details");
		String avgSpend = req.param("avg_spend", "");
		if (avgSpend.length() > 0 && !avgSpend.matches("^\\d+(\\.\\d{1,2})?$")) {
			throw ApiError.form("avg_spend", "人均消费请输入金额");
		}
		shop.addProperty("slogan", slogan);
		shop.addProperty("details", details);
		shop.addProperty("avg_spend", avgSpend.isEmpty() ? "0" : avgSpend);
		List<JsonObject> images = new ArrayList<JsonObject>();
		images(shop).forEach(i -> images.add(i.getAsJsonObject()));
		for (int position = 1; position <= 3; position++) {
			Upload file = req.file("image" + position);
			if (file != null) {
				final int p = position;
				images.removeIf(i -> i.get("position").getAsInt() == p);
				JsonObject image = new JsonObject();
				image.addProperty("position", position);
				image.addProperty("image", req.server().saveUpload(file));
				images.add(image);
			}
		}
		images.sort(Comparator.comparingInt(i -> i.get("position").getAsInt()));
		JsonArray stored = new JsonArray();
		images.forEach(stored::add);
		shop.add("images", stored);
		return null;
	}

	private Object changeLogo(Request req) throws ApiError {
		Upload logo = req.file("logo");
		if (logo == null) {
			throw ApiError.form("logo", "请选择店铺logo");
		}
		req.store().get("shop").addProperty("logo_raw", req.server().saveUpload(logo));
		return null;
	}

	private Object changeHours(Request req) throws ApiError {
		String opening = time(req, "opening_time");
		String closing = time(req, "closing_time");
		if (opening.equals(closing)) {
			throw ApiError.form("closing_time", "开始时间和结束时间不能相同");
		}
		JsonObject shop = req.store().get("shop");
		shop.addProperty("opening_time", opening);
		shop.addProperty("closing_time", closing);
		return null;
	}

	private Object tags(Request req) {
		JsonObject out = new JsonObject();
		out.add("all_tags", refs(req.store(), "tags", null));
		JsonElement selected = req.store().get("shop").get("tags");
		out.add("selected_tags", refs(req.store(), "tags", selected == null ? new JsonArray() : selected));
		return out;
	}

	private Object updateTags(Request req) throws ApiError {
		req.store().get("shop").add("tags", ids(req, "tag_ids", "tags", "店铺标签为1到3个"));
		return null;
	}

	private Object categories(Request req) throws ApiError {
		String industry = req.require("industry");
		if (req.store().find("industries", industry) == null) {
			throw new ApiError(ResponseCode.OBJECT_NOT_FOUND);
		}
		JsonArray out = new JsonArray();
		for (JsonObject c : req.store().list("categories", c -> text(c, "industry").equals(industry))) {
			out.add(ref(c));
		}
		return out;
	}

	private Object areas(Request req) throws ApiError {
		String city = req.require("city");
		String county = req.require("county");
		JsonArray out = new JsonArray();
		for (JsonObject a : req.store().list("areas",
				a -> text(a, "city").equals(city) && text(a, "county").equals(county))) {
			out.add(ref(a));
		}
		return out;
	}

	private Object hotCities(Request req) throws ApiError {
		List<JsonObject> cities = req.store().list("hotcities");
		if (cities.isEmpty()) {
			throw new ApiError(ResponseCode.OBJECT_NOT_FOUND.getStatus(), "暂无热门城市");
		}
		JsonArray out = new JsonArray();
		cities.forEach(out::add);
		return out;
	}

	/** The booking rule, with the shop's business hours as from_time and to_time. */
	private Object bookRule(Request req) {
		JsonObject rule = req.store().get("bookrule");
		JsonObject shop = req.store().get("shop");
		JsonObject out = new JsonObject();
		out.addProperty("is_active", rule.get("is_active").getAsBoolean());
		out.addProperty("description", text(rule, "description"));
		if (text(rule, "opening_time").length() > 0 && text(rule, "closing_time").length() > 0) {
			out.addProperty("opening_time", text(rule, "opening_time"));
			out.addProperty("closing_time", text(rule, "closing_time"));
		}
		out.addProperty("from_time", text(shop, "opening_time"));
		out.addProperty("to_time", text(shop, "closing_time"));
		return out;
	}

	/** Booking times must lie within the business hours (when these do not pass midnight). */
	private Object setBookRule(Request req) throws ApiError {
		boolean active = "true".equals(req.param("is_active"));
		String description = req.param("description", "");
		if (active && description.isEmpty()) {
			throw ApiError.form("description", "请输入预订规则");
		}
		String opening = time(req, "opening_time");
		String closing = time(req, "closing_time");
		if (opening.compareTo(closing) >= 0) {
			throw ApiError.form("closing_time", "预订时间有误");
		}
		JsonObject shop = req.store().get("shop");
		String from = text(shop, "opening_time");
		String to = text(shop, "closing_time");
		if (from.compareTo(to) < 0 && (opening.compareTo(from) < 0 || closing.compareTo(to) > 0)) {
			throw ApiError.form("opening_time", "预订时间应在营业时间内");
		}
		JsonObject rule = req.store().get("bookrule");
		rule.addProperty("is_active", active);
		rule.addProperty("description", description);
		rule.addProperty("opening_time", opening);
		rule.addProperty("closing_time", closing);
		return null;
	}

	/** Free delivery ("F") or a fee ("X"); amounts are kept with two decimals. */
	private Object setDeliveryRule(Request req) throws ApiError {
		boolean active = "true".equals(req.param("is_active"));
		String type = req.param("type", "");
		if (!type.isEmpty() && !type.equals("F") && !type.equals("X")) {
			throw ApiError.form("type", "配送方式无效");
		}
		String basePrice = req.param("base_price", "");
		String price = req.param("price", "");
		String illustration = req.param("illustration", "");
		if (active) {
			if (type.isEmpty()) {
				throw ApiError.form("type", "请选择配送方式");
			}
			if (basePrice.isEmpty()) {
				throw ApiError.form("base_price", "请输入起送金额");
			}
			if (type.equals("X") && price.isEmpty()) {
				throw ApiError.form("price", "请输入配送费");
			}
			if (illustration.isEmpty()) {
				throw ApiError.form("illustration", "请输入配送时间及范围");
			}
		}
		JsonObject rule = req.store().get("deliveryrule");
		rule.addProperty("is_active", active);
		if (!type.isEmpty()) {
			rule.addProperty("type", type);
			rule.addProperty("price", type.equals("X") ? amount("price", price) : "0.00");
		}
		if (!basePrice.isEmpty()) {
			rule.addProperty("base_price", amount("base_price", basePrice));
		}
		rule.addProperty("illustration", illustration);
		return null;
	}

	/** The feedback form; it sends through the app's bridge mezone.uploadFeedBack(title, content). */
	private Object feedbackPage(Request req) {
		int count = req.store().list("feedbacks").size();
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width\"><title>意见反馈</title></head><body>")
				.append("<p id=\"count\">您已提交").append(count).append("条意见</p>")
				.append("<p><input id=\"title\" placeholder=\"标题\"></p>")
				.append("<p><textarea id=\"content\" rows=\"6\" placeholder=\"请写下您的意见或建议\"></textarea></p>")
				.append("<p><button onclick=\"mezone.uploadFeedBack(document.getElementById('title').value,")
				.append("document.getElementById('content').value)\">提交</button></p>")
				.append("<p id=\"state\"></p><script>function result(ok){document.getElementById('state').innerHTML=")
				.append("ok?'提交成功，谢谢您的反馈':'提交失败，请重试';}</script></body></html>");
		return Raw.html(html.toString());
	}

	private Object feedback(Request req) throws ApiError {
		String title = req.require("title");
		String content = req.require("content");
		JsonObject record = new JsonObject();
		record.addProperty("title", title);
		record.addProperty("content", content);
		record.addProperty("phone", req.sessionPhone());
		record.addProperty("created", System.currentTimeMillis());
		req.store().add("feedbacks", record);
		return null;
	}

	private Object protocol(Request req) {
		JsonObject protocol = req.store().get("protocol");
		String title = escape(text(protocol, "title"));
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
				.append("</title></head><body><h3>").append(title).append("</h3>");
		int n = 0;
		for (JsonElement article : protocol.getAsJsonArray("articles")) {
			html.append("<p>").append(++n).append(". ").append(escape(article.getAsString())).append("</p>");
		}
		return Raw.html(html.append("</body></html>").toString());
	}

	// ---- checks

	/** Ids joined by commas, each a record of the collection, 1 to 3 of them. */
	private static JsonArray ids(Request req, String param, String collection, String countMessage) throws ApiError {
		JsonArray out = new JsonArray();
		for (String id : req.require(param).split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			JsonObject record = req.store().find(collection, id.trim());
			if (record == null) {
				throw ApiError.form(param, "所选项目不存在");
			}
			out.add(record.get("id"));
		}
		if (out.size() < 1 || out.size() > 3) {
			throw ApiError.form(param, countMessage);
		}
		return out;
	}

	private static JsonArray categoryIds(Request req, String industry) throws ApiError {
		JsonArray ids = ids(req, "categories", "categories", "请选择1到3个主营类别");
		for (JsonElement id : ids) {
			if (!text(req.store().find("categories", id.getAsString()), "industry").equals(industry)) {
				throw ApiError.form("categories", "主营类别不属于所选行业");
			}
		}
		return ids;
	}

	private static String contact(Request req) throws ApiError {
		String contact = req.require("contact");
		if (contact.length() > 6) {
			throw ApiError.form("contact", "联系人不能超过6个字");
		}
		return contact;
	}

	/** A mobile or landline number; an optional one may be empty. */
	private static String phone(Request req, String name, boolean required) throws ApiError {
		String phone = required ? req.require(name) : req.param(name, "");
		if (!phone.isEmpty() && !phone.matches(MOBILE) && !phone.matches(LANDLINE)) {
			throw ApiError.form(name, "请输入有效的联系电话");
		}
		return phone;
	}

	/** coordinate_x (latitude) and coordinate_y (longitude) as sent, or null when not sent. */
	private static String[] coordinates(Request req) throws ApiError {
		if (!req.has("coordinate_x") || !req.has("coordinate_y")) {
			return null;
		}
		try {
			double lat = Double.parseDouble(req.param("coordinate_x"));
			double lng = Double.parseDouble(req.param("coordinate_y"));
			if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			throw ApiError.form("coordinate_x", "坐标无效");
		}
		return new String[] { req.param("coordinate_x"), req.param("coordinate_y") };
	}

	private static String time(Request req, String name) throws ApiError {
		String time = req.require(name);
		if (!time.matches(TIME)) {
			throw ApiError.form(name, "时间格式应为HH:mm");
		}
		return time;
	}

	private static String amount(String name, String value) throws ApiError {
		try {
			double v = Double.parseDouble(value);
			if (v < 0) {
				throw new NumberFormatException();
			}
			return String.format(Locale.US, "%.2f", v);
		} catch (NumberFormatException e) {
			throw ApiError.form(name, "请输入正确的金额");
		}
	}

	// ---- records

	/** The records of a collection named by ids (all of them when ids is null) as {id, name}. */
	private static JsonArray refs(Store store, String collection, JsonElement ids) {
		JsonArray out = new JsonArray();
		if (ids == null) {
			store.list(collection).forEach(r -> out.add(ref(r)));
		} else if (ids.isJsonArray()) {
			for (JsonElement id : ids.getAsJsonArray()) {
				JsonObject r = store.find(collection, id.getAsString());
				if (r != null) {
					out.add(ref(r));
				}
			}
		}
		return out;
	}

	private static JsonObject ref(JsonObject record) {
		JsonObject out = new JsonObject();
		out.add("id", record.get("id"));
		out.add("name", record.get("name"));
		return out;
	}

	private static JsonArray single(JsonElement id) {
		JsonArray out = new JsonArray();
		if (id != null && !id.isJsonNull()) {
			out.add(id);
		}
		return out;
	}

	private static JsonArray images(JsonObject shop) {
		JsonElement images = shop.get("images");
		return images != null && images.isJsonArray() ? images.getAsJsonArray() : new JsonArray();
	}

	/** A member as text; "" when missing or null. */
	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
