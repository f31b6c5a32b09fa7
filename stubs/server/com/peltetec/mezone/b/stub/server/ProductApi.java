// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.peltetec.mezone.b.contants.ResponseCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Products, categories and combos (/product/…). The store keeps "product_cates" {id, name},
 * "products" {id, cate, name, original_price, price, unit, sold, is_on_sale, is_takeout,
 * is_reservation, is_shopping_offline, is_recommended, description, images[{position, image}]}
 * and "combos" {id, name, combo_price, is_takeout, is_reservation, is_shopping_offline,
 * products[product ids], images}. A combo's original price is the sum of its products' prices.
 */
class ProductApi implements Api {
	static final String CATES = "product_cates";
	static final String PRODUCTS = "products";
	static final String COMBOS = "combos";
	/** The offer flags by the codes /product/product/get/ takes: 0 takeout, 1 reservation, 2 in the shop. */
	private static final String[] TYPES = { "is_takeout", "is_reservation", "is_shopping_offline" };

	@Override
	public void register(StubServer server) {
		server.get("/product/productcate/", req -> req.store().list(CATES));
		server.post("/product/productcate/add/", req -> {
			JsonObject cate = new JsonObject();
			cate.addProperty("name", name(req));
			return wrap("product_cate", req.store().add(CATES, cate));
		});
		server.post("/product/productcate/edit/", req -> {
			JsonObject cate = find(req, CATES, req.require("id"), ResponseCode.OBJECT_NOT_FOUND);
			JsonObject changes = new JsonObject();
			changes.addProperty("name", name(req));
			return wrap("product_cate", req.store().update(CATES, cate.get("id").getAsString(), changes));
		});
		server.post("/product/productcate/delete/", this::deleteCate);
		server.get("/product/", this::productPage);
		server.post("/product/delete/", this::deleteProduct);
		server.post("/product/shelve/", req -> shelve(req, true));
		server.post("/product/unshelve/", req -> shelve(req, false));
		server.post("/product/move/", this::move);
		server.get("/product/detail_for_updating/", req -> productDetail(
				find(req, PRODUCTS, req.require("id"), ResponseCode.PRODUCT_NOT_FOUND)));
		server.post("/product/add/", req -> saveProduct(req, null));
		server.post("/product/update/", req -> saveProduct(req,
				find(req, PRODUCTS, req.require("id"), ResponseCode.PRODUCT_NOT_FOUND)));
		server.get("/product/product/get/", this::productsByType);
		server.get("/product/combo/", req -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject combo : req.store().list(COMBOS)) {
				JsonObject row = copy(combo, "id", "name", "combo_price");
				row.add("original_price", number(originalPrice(req.store(), combo)));
				rows.add(row);
			}
			return req.page(rows);
		});
		server.get("/product/combo/detail/", req -> comboDetail(req.store(),
				find(req, COMBOS, req.require("id"), ResponseCode.COMBO_NOT_FOUND)));
		server.post("/product/combo/add/", req -> saveCombo(req, null));
		server.post("/product/combo/update/", req -> saveCombo(req,
				find(req, COMBOS, req.require("id"), ResponseCode.COMBO_NOT_FOUND)));
		server.post("/product/combo/delete/", req -> {
			JsonObject combo = find(req, COMBOS, req.require("id"), ResponseCode.COMBO_NOT_FOUND);
			req.store().delete(COMBOS, combo.get("id").getAsString());
			return null;
		});
	}

	/** Refused while a combo holds one of the category's products; else goes with its products. */
	private Object deleteCate(Request req) throws ApiError {
		JsonObject cate = find(req, CATES, req.require("id"), ResponseCode.OBJECT_NOT_FOUND);
		String id = cate.get("id").getAsString();
		List<JsonObject> products = req.store().list(PRODUCTS, p -> p.get("cate").getAsString().equals(id));
		for (JsonObject p : products) {
			if (inCombo(req.store(), p)) {
				throw new ApiError(ResponseCode.ORDER_CAN_NOT_DELETE);
			}
		}
		for (JsonObject p : products) {
			req.store().delete(PRODUCTS, p.get("id").getAsString());
		}
		req.store().delete(CATES, id);
		return null;
	}

	/** One category's products (cate), a page at a time, as list rows. */
	private Object productPage(Request req) throws ApiError {
		String cate = req.require("cate");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : req.store().list(PRODUCTS, p -> p.get("cate").getAsString().equals(cate))) {
			JsonObject row = copy(p, "id", "name", "original_price", "price", "unit", "sold");
			row.addProperty("thumbnails", firstImage(p));
			// the five flags of the list's badges 简 售 送 订 到: recommended, on sale, takeout, reservation, in the shop
			row.addProperty("icons", flag(p, "is_recommended") + flag(p, "is_on_sale") + flag(p, "is_takeout")
					+ flag(p, "is_reservation") + flag(p, "is_shopping_offline"));
			rows.add(row);
		}
		return req.page(rows);
	}

	private Object deleteProduct(Request req) throws ApiError {
		JsonObject p = find(req, PRODUCTS, req.require("id"), ResponseCode.PRODUCT_NOT_FOUND);
		if (inCombo(req.store(), p)) {
			throw new ApiError(ResponseCode.PRODUCT_HAS_BEEN_USED);
		}
		req.store().delete(PRODUCTS, p.get("id").getAsString());
		return null;
	}

	private Object shelve(Request req, boolean onSale) throws ApiError {
		for (JsonObject p : products(req, "ids")) {
			p.addProperty("is_on_sale", onSale);
		}
		return null;
	}

	private Object move(Request req) throws ApiError {
		JsonObject cate = find(req, CATES, req.require("cate"), ResponseCode.OBJECT_NOT_FOUND);
		for (JsonObject p : products(req, "ids")) {
			p.add("cate", cate.get("id"));
		}
		return null;
	}

	private static JsonObject productDetail(JsonObject p) {
		return copy(p, "id", "name", "original_price", "price", "unit", "is_takeout", "is_reservation",
				"is_shopping_offline", "is_recommended", "description", "images");
	}

	/** Adds (p null) or updates a product from the form; image1..image3 replace those pages' photos. */
	private Object saveProduct(Request req, JsonObject p) throws ApiError {
		String name = name(req);
		JsonObject cate = find(req, CATES, req.require("cates"), ResponseCode.OBJECT_NOT_FOUND);
		BigDecimal original = money(req, "original_price");
		if (original.signum() == 0) {
			throw ApiError.form("original_price", "请输入有效的原价");
		}
		// without a current price the product sells at its original one
		BigDecimal price = req.has("price") ? money(req, "price") : original;
		JsonObject fields = new JsonObject();
		fields.addProperty("name", name);
		fields.add("cate", cate.get("id"));
		fields.add("original_price", number(original));
		fields.add("price", number(price));
		fields.addProperty("unit", req.require("unit"));
		offerFlags(req, fields, "请选择提供方式");
		fields.addProperty("is_recommended", "true".equals(req.param("is_recommended")));
		fields.addProperty("description", req.require("description"));
		fields.add("images", images(req, p));
		if (p == null) {
			fields.addProperty("sold", 0);
			fields.addProperty("is_on_sale", true);
			req.store().add(PRODUCTS, fields);
		} else {
			req.store().update(PRODUCTS, p.get("id").getAsString(), fields);
		}
		return null;
	}

	/**
	 * The shop's products on sale offered in any of the ways of type ("0,2": takeout or in the
	 * shop), by category: [{cate_name, items[{id, name, price, unit, image}]}].
	 */
	private Object productsByType(Request req) throws ApiError {
		Set<String> flags = new LinkedHashSet<String>();
		for (String code : req.param("type", "").split(",")) {
			try {
				flags.add(TYPES[Integer.parseInt(code.trim())]);
			} catch (RuntimeException e) {
				throw new ApiError(ResponseCode.PARAMS_ERROR);
			}
		}
		JsonArray result = new JsonArray();
		for (JsonObject cate : req.store().list(CATES)) {
			JsonArray items = new JsonArray();
			for (JsonObject p : req.store().list(PRODUCTS)) {
				if (!p.get("cate").getAsString().equals(cate.get("id").getAsString()) || !bool(p, "is_on_sale")) {
					continue;
				}
				for (String f : flags) {
					if (bool(p, f)) {
						items.add(comboProduct(p));
						break;
					}
				}
			}
			if (items.size() > 0) {
				JsonObject group = new JsonObject();
				group.add("cate_name", cate.get("name"));
				group.add("items", items);
				result.add(group);
			}
		}
		return result;
	}

	private static JsonObject comboDetail(Store store, JsonObject combo) {
		JsonObject detail = copy(combo, "name", "is_takeout", "is_reservation", "is_shopping_offline",
				"combo_price", "images");
		detail.add("original_price", number(originalPrice(store, combo)));
		JsonArray products = new JsonArray();
		for (JsonElement id : combo.getAsJsonArray("products")) {
			JsonObject p = store.find(PRODUCTS, id.getAsString());
			if (p != null) {
				products.add(comboProduct(p));
			}
		}
		detail.add("products", products);
		return detail;
	}

	/** Adds (combo null) or updates a combo of 2 to 5 products. */
	private Object saveCombo(Request req, JsonObject combo) throws ApiError {
		String name = name(req);
		List<JsonObject> products = products(req, "products");
		if (products.size() < 2 || products.size() > 5) {
			throw ApiError.form("products", "请添加2~5种产品");
		}
		JsonObject fields = new JsonObject();
		fields.addProperty("name", name);
		offerFlags(req, fields, "请至少选择一种要提供的消费类型");
		fields.add("combo_price", number(money(req, "combo_price")));
		JsonArray ids = new JsonArray();
		for (JsonObject p : products) {
			ids.add(p.get("id"));
		}
		fields.add("products", ids);
		fields.add("images", images(req, combo));
		if (combo == null) {
			req.store().add(COMBOS, fields);
		} else {
			req.store().update(COMBOS, combo.get("id").getAsString(), fields);
		}
		return null;
	}

	// ---- helpers

	private static JsonObject find(Request req, String collection, String id, ResponseCode missing) throws ApiError {
		JsonObject r = req.store().find(collection, id.trim());
		if (r == null) {
			throw new ApiError(missing);
		}
		return r;
	}

	/** The name sent, trimmed; a blank one answers a form error. */
	private static String name(Request req) throws ApiError {
		String name = req.param("name", "").trim();
		if (name.isEmpty()) {
			throw ApiError.form("name", "这个字段是必填项。");
		}
		return name;
	}

	/** The products named by name (repeated, or joined by commas), each once; all must exist. */
	private static List<JsonObject> products(Request req, String name) throws ApiError {
		Set<String> ids = new LinkedHashSet<String>();
		for (String value : req.params(name)) {
			for (String id : value.split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		if (ids.isEmpty()) {
			throw ApiError.form(name, "这个字段是必填项。");
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (String id : ids) {
			out.add(find(req, PRODUCTS, id, ResponseCode.PRODUCT_NOT_FOUND));
		}
		return out;
	}

	private static boolean inCombo(Store store, JsonObject product) {
		String id = product.get("id").getAsString();
		for (JsonObject combo : store.list(COMBOS)) {
			for (JsonElement p : combo.getAsJsonArray("products")) {
				if (p.getAsString().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Copies the three offer flags ("true"/"false"); one at least must be set. */
	private static void offerFlags(Request req, JsonObject fields, String noneMessage) throws ApiError {
		boolean any = false;
		for (String f : TYPES) {
			boolean on = "true".equals(req.param(f));
			fields.addProperty(f, on);
			any |= on;
		}
		if (!any) {
			throw ApiError.form("__all__", noneMessage);
		}
	}

	/** The record's photos with the pages uploaded as image1..image3 replaced. */
	private static JsonArray images(Request req, JsonObject record) {
		JsonArray old = record == null ? new JsonArray() : record.getAsJsonArray("images");
		String[] paths = new String[3];
		for (JsonElement e : old) {
			int position = e.getAsJsonObject().get("position").getAsInt();
			if (position >= 1 && position <= 3) {
				paths[position - 1] = e.getAsJsonObject().get("image").getAsString();
			}
		}
		for (int i = 1; i <= 3; i++) {
			Upload file = req.file("image" + i);
			if (file != null) {
				paths[i - 1] = req.server().saveUpload(file);
			}
		}
		JsonArray out = new JsonArray();
		for (int i = 0; i < 3; i++) {
			if (paths[i] != null) {
				JsonObject image = new JsonObject();
				image.addProperty("position", i + 1);
				image.addProperty("image", paths[i]);
				out.add(image);
			}
		}
		return out;
	}

	/** The photo of the lowest page, or "" without photos. */
	private static String firstImage(JsonObject record) {
		String first = "";
		int low = Integer.MAX_VALUE;
		for (JsonElement e : record.getAsJsonArray("images")) {
			int position = e.getAsJsonObject().get("position").getAsInt();
			if (position < low) {
				low = position;
				first = e.getAsJsonObject().get("image").getAsString();
			}
		}
		return first;
	}

	private static BigDecimal originalPrice(Store store, JsonObject combo) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement id : combo.getAsJsonArray("products")) {
			JsonObject p = store.find(PRODUCTS, id.getAsString());
			if (p != null) {
				sum = sum.add(p.get("price").getAsBigDecimal());
			}
		}
		return sum;
	}

	private static JsonObject comboProduct(JsonObject p) {
		JsonObject item = copy(p, "id", "name", "price", "unit");
		item.addProperty("image", firstImage(p));
		return item;
	}

	/** A price of the form: a number of at least 0 with at most two decimals. */
	private static BigDecimal money(Request req, String name) throws ApiError {
		String value = req.require(name).trim();
		try {
			BigDecimal d = new BigDecimal(value);
			if (d.signum() >= 0 && d.stripTrailingZeros().scale() <= 2) {
				return d;
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		throw ApiError.form(name, "请输入有效的价格");
	}

	/** The amount as a JSON number without trailing zeros (68, 12.5). */
	private static JsonPrimitive number(BigDecimal d) {
		return new JsonPrimitive(new BigDecimal(d.stripTrailingZeros().toPlainString()));
	}

	private static boolean bool(JsonObject r, String key) {
		return r.has(key) && r.get(key).getAsBoolean();
	}

	private static String flag(JsonObject r, String key) {
		return bool(r, key) ? "1" : "0";
	}

	private static JsonObject copy(JsonObject r, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) {
			out.add(k, r.has(k) ? r.get(k).deepCopy() : null);
		}
		return out;
	}

	private static JsonObject wrap(String key, JsonElement value) {
		JsonObject out = new JsonObject();
		out.add(key, value);
		return out;
	}
}
