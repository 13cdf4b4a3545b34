/*
 * Walks nested maps along a path of keys and converts the value found there, or writes into such
 * maps. Every getter hands its varargs to get and then converts what comes back. Any level on the
 * way that is not a map gives null.
 */
package de.pelsavia.framework.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes nested maps (as Json.decode makes them). The getters take the keys of the path and, last,
 * the map: getString("data", "date", map) is map.data.date. A missing level gives null.
 */
public class UtilsMap {

	/**
	 * The last argument is the root and the others are keys in order. For getInt("a", "b", map)
	 * the loop runs twice: value is map, then map.get("a"), then that level's get("b"). With only
	 * the map given, the map itself comes back. With no argument at all, the first index is -1 and
	 * the call throws.
	 */
	private static Object get(Object[] pathAndMap) {
		Object value = pathAndMap[pathAndMap.length - 1];
		for (int i = 0; i < pathAndMap.length - 1; i++) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(pathAndMap[i]);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMap(Object... pathAndMap) {
		Object value = get(pathAndMap);
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	public static String getString(Object... pathAndMap) {
		Object value = get(pathAndMap);
		return value == null ? null : value.toString();
	}

	public static Integer getInt(Object... pathAndMap) {
		Object value = get(pathAndMap);
		// Numbers are cut by intValue, so 3.7 gives 3. Anything else is parsed from its text: "12"
		// gives 12, while "abc" or "1.5" give null.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? null : Integer.valueOf(value.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Boolean getBoolean(Object... pathAndMap) {
		Object value = get(pathAndMap);
		// Only the text "true", in any case, gives true; every other value that is present gives
		// false.
		return value == null ? null : Boolean.valueOf(value.toString());
	}

	public static List<String> getMapKeysAsList(Map<?, ?> map) {
		List<String> keys = new ArrayList<>();
		for (Object key : map.keySet()) {
			keys.add(String.valueOf(key));
		}
		return keys;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static List getMapValuesAsList(Map map) {
		return new ArrayList(map.values());
	}

	public static void setParam(String key, Object value, Map<String, Object> map) {
		map.put(key, value);
	}

	/** Puts an empty nested map under the key, for setParam(key, innerKey, value, map). */
	public static void setParam(String key, Map<String, Object> map) {
		map.put(key, new Json.ObjectMap<String, Object>());
	}

	/**
	 * The key must already hold a map, as setParam(key, map) leaves it.
	 */
	@SuppressWarnings("unchecked")
	public static void setParam(String key, String innerKey, Object value, Map<String, Object> map) {
		((Map<String, Object>) map.get(key)).put(innerKey, value);
	}
}
