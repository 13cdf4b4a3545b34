/*
 * Holds the config as one process-wide flat map. setProperties clears the map and flattens a JSON
 * tree into dotted keys. toJson writes the flat map out, and the typed getters convert values on
 * read. Because toJson output is already flat, feeding it back to setProperties yields the same
 * keys, which is how the file on disk round-trips.
 */
package de.pelsavia.framework.core.config;

import de.pelsavia.framework.utility.BasicClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's config as flat dotted keys: a nested object's key is "outer.inner", an array's entries are
 * "key.0", "key.1"... A JSON null reads as the text "null"; a missing key as null (getString), false
 * (getBool) or 0 (getInt).
 */
public class FcmsProperties extends BasicClass {

	private static FcmsProperties instance = null;

	/**
	 * Concurrent so the getters need no lock while the synchronized setProperties rebuilds the
	 * map; a reader can still see the map half-filled during that rebuild.
	 */
	private final Map<String, Object> properties = new ConcurrentHashMap<>();

	public static synchronized FcmsProperties getInstance() {
		if (instance == null) {
			instance = new FcmsProperties();
		}
		return instance;
	}

	/** Replaces every property with those of the config JSON. */
	public synchronized void setProperties(JSONObject config) {
		properties.clear();
		flatten(null, config);
	}

	private void flatten(String prefix, Object value) {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// For example, {"a":{"b":1}} stores "a.b" → 1; a top-level key keeps its plain
				// name because prefix starts as null.
				flatten(prefix == null ? key : prefix + "." + key, object.opt(key));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				// For example, {"l":[5,6]} gives "l.0" → 5 and "l.1" → 6; an empty array or object
				// stores nothing at all.
				flatten(prefix + "." + i, array.opt(i));
			}
		} else if (prefix != null && value != null) {
			properties.put(prefix, value);
		}
	}

	/** The properties as one flat JSON object, which setProperties reads back as they are. */
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	public String getString(String key) {
		Object value = properties.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public boolean getBool(String key) {
		return getBool(key, false);
	}

	public boolean getBool(String key, boolean defaultValue) {
		Object value = properties.get(key);
		if (value == null) {
			return defaultValue;
		}
		// Non-Boolean values are parsed as text, so "true" in any case is true and anything else,
		// including "1", is false.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	public int getInt(String key) {
		Object value = properties.get(key);
		// intValue drops any fraction, for example 2.9 gives 2.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// Text such as "42" parses to 42; text that is not an int logs and yields 0, and so
			// does a missing key.
			return value == null ? 0 : Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			getLogger().error("Keine Zahl unter " + key + ": " + value);
			return 0;
		}
	}
}
