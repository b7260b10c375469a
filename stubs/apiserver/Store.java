/*
 * Part of the stand-in for the app's web API server: the data it answers from, held in memory.
 * Loaded from the seed files named in seed/index.txt (each a JSON object of named collections,
 * an array of records each, or of single records); what the app posts is kept here too, so that
 * a post shows up in its list and a favourite added can be removed.
 */
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Store {

	private final Map<String, Object> data = new HashMap<String, Object>();
	private int nextId = 1000;

	public static Store fromSeed() throws IOException {
		Store store = new Store();
		String index = read("seed/index.txt");
		for (String line : index.split("\n")) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				store.load(read("seed/" + line));
			}
		}
		return store;
	}

	private static String read(String name) throws IOException {
		InputStream in = Store.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("seed file missing: apiserver/" + name);
		}
		try {
			return new String(ApiServer.readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public synchronized void load(String json) {
		try {
			JSONObject seed = new JSONObject(json);
			Iterator<String> keys = seed.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				data.put(key, seed.get(key));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("bad seed: " + e, e);
		}
	}

	/** A single record of the seed (e.g. the start config); an empty object if absent. */
	public synchronized JSONObject object(String name) {
		Object o = data.get(name);
		return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
	}

	/** A collection of records; created empty on first use. */
	public synchronized JSONArray list(String name) {
		Object o = data.get(name);
		if (!(o instanceof JSONArray)) {
			o = new JSONArray();
			data.put(name, o);
		}
		return (JSONArray) o;
	}

	/** The records of a collection whose field equals the value. */
	public synchronized List<JSONObject> where(String name, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = list(name);
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (o != null && value.equals(o.optString(field))) {
				found.add(o);
			}
		}
		return found;
	}

	public synchronized JSONObject first(String name, String field, String value) {
		List<JSONObject> found = where(name, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a record at the front (newest first) and returns it. */
	public synchronized JSONObject add(String name, JSONObject record) {
		JSONArray all = list(name);
		JSONArray grown = new JSONArray();
		grown.put(record);
		for (int i = 0; i < all.length(); i++) {
			grown.put(all.opt(i));
		}
		data.put(name, grown);
		return record;
	}

	/** Removes the records whose field equals the value; returns how many went. */
	public synchronized int remove(String name, String field, String value) {
		JSONArray all = list(name);
		JSONArray kept = new JSONArray();
		int removed = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (o != null && value.equals(o.optString(field))) {
				removed++;
			} else {
				kept.put(all.opt(i));
			}
		}
		data.put(name, kept);
		return removed;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** The time of a record, in seconds as the app reads it. */
	public static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/** One page of a list: page counts from 1. */
	public static JSONArray page(List<JSONObject> items, int page, int size) {
		return new JSONArray(pageOf(items, page, size));
	}

	/** The records of one page of a list: page counts from 1. */
	public static List<JSONObject> pageOf(List<JSONObject> items, int page, int size) {
		int from = Math.min(Math.max(0, (page - 1) * size), items.size());
		return new ArrayList<JSONObject>(items.subList(from, Math.min(from + size, items.size())));
	}

	public synchronized List<JSONObject> all(String name) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = list(name);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				out.add(o);
			}
		}
		return out;
	}
}
