// Part of the stand-in for the shop's backend server (see StubServer).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The server's data, in memory. The seed's top-level keys name either one object ("account",
 * "shop", ...) or a collection of records (a JSON array of objects with an "id").
 * Records handed out are the stored objects themselves: changing one changes the store.
 */
public class Store {
	private final Map<String, JsonObject> objects = new LinkedHashMap<String, JsonObject>();
	private final Map<String, List<JsonObject>> collections = new LinkedHashMap<String, List<JsonObject>>();

	public Store(JsonObject seed) {
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> records = new ArrayList<JsonObject>();
				for (JsonElement r : e.getValue().getAsJsonArray()) {
					records.add(r.getAsJsonObject());
				}
				collections.put(e.getKey(), records);
			} else if (e.getValue().isJsonObject()) {
				objects.put(e.getKey(), e.getValue().getAsJsonObject());
			}
		}
	}

	/**
	 * The seed.json beside this class, read afresh, with each area's own seed-<Area>.json
	 * (e.g. seed-ProductApi.json) where there is one.
	 */
	public static Store fromSeed() {
		JsonObject seed = read("seed.json");
		if (seed == null) {
			throw new IllegalStateException("seed.json is not on the class path");
		}
		for (Api area : StubServer.AREAS) {
			JsonObject own = read("seed-" + area.getClass().getSimpleName() + ".json");
			if (own != null) {
				for (Map.Entry<String, JsonElement> e : own.entrySet()) {
					seed.add(e.getKey(), e.getValue());
				}
			}
		}
		return new Store(seed);
	}

	private static JsonObject read(String name) {
		try (InputStream in = Store.class.getResourceAsStream(name)) {
			if (in == null) {
				return null;
			}
			Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			return JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A single object by name, e.g. "account" or "shop"; null if there is none. */
	public synchronized JsonObject get(String name) {
		return objects.get(name);
	}

	public synchronized void put(String name, JsonObject object) {
		objects.put(name, object);
	}

	/** The records of a collection, in stored order; an unknown collection is empty. */
	public synchronized List<JsonObject> list(String collection) {
		return new ArrayList<JsonObject>(records(collection));
	}

	public synchronized List<JsonObject> list(String collection, Predicate<JsonObject> filter) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : records(collection)) {
			if (filter.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The record whose "id" is id (compared as text, so "3" finds 3); null if none. */
	public synchronized JsonObject find(String collection, Object id) {
		if (id == null) {
			return null;
		}
		for (JsonObject r : records(collection)) {
			if (r.has("id") && r.get("id").getAsString().equals(id.toString())) {
				return r;
			}
		}
		return null;
	}

	/** Appends a record; one without an "id" gets nextId. Returns the stored record. */
	public synchronized JsonObject add(String collection, JsonObject record) {
		if (!record.has("id")) {
			record.addProperty("id", nextId(collection));
		}
		records(collection).add(record);
		return record;
	}

	/** Copies the members of changes into the record; null if there is no such record. */
	public synchronized JsonObject update(String collection, Object id, JsonObject changes) {
		JsonObject r = find(collection, id);
		if (r != null) {
			for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
				r.add(e.getKey(), e.getValue());
			}
		}
		return r;
	}

	/** Removes the record; false if there was none. */
	public synchronized boolean delete(String collection, Object id) {
		JsonObject r = find(collection, id);
		return r != null && records(collection).remove(r);
	}

	/** One more than the largest numeric id in the collection (1 when empty). */
	public synchronized int nextId(String collection) {
		int max = 0;
		for (JsonObject r : records(collection)) {
			try {
				max = Math.max(max, r.get("id").getAsInt());
			} catch (RuntimeException e) {
				// not a numeric id
			}
		}
		return max + 1;
	}

	/**
	 * Page number page (from 1) of items, pageSize to a page:
	 * {has_next, num_items, num_pages, page, items}.
	 */
	public static JsonObject page(List<? extends JsonElement> items, int page, int pageSize) {
		int size = Math.max(1, pageSize);
		int pages = (items.size() + size - 1) / size;
		int p = Math.max(1, page);
		JsonArray slice = new JsonArray();
		for (int i = (p - 1) * size; i < Math.min(items.size(), p * size); i++) {
			slice.add(items.get(i));
		}
		JsonObject out = new JsonObject();
		out.addProperty("has_next", p < pages);
		out.addProperty("num_items", items.size());
		out.addProperty("num_pages", pages);
		out.addProperty("page", p);
		out.add("items", slice);
		return out;
	}

	private List<JsonObject> records(String collection) {
		List<JsonObject> records = collections.get(collection);
		if (records == null) {
			records = new ArrayList<JsonObject>();
			collections.put(collection, records);
		}
		return records;
	}
}
