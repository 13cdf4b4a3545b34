/*
 * Converts between nested Map<String, Object> trees and org.json objects in both directions. The
 * marker subclasses ObjectMap and ArrayMap record whether a nested map stands for a JSON object or
 * a JSON array; an ArrayMap's keys are decimal indices. encode recurses through getEncodedContent
 * and setJsonValues, and decode parses the text, then recurses through getDecodedContent and
 * setMapValues. Entries that throw during conversion are skipped, and the rest of the tree is
 * still built.
 */
package de.pelsavia.framework.utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json
{
	public Json()
	{

	}

	public JSONObject encode(Map<String, Object> content)
	{
		if (content == null)
			return null;
		// The top-level map is always encoded as a JSON object, whatever its class; only ObjectMap
		// and ArrayMap values are recursed into.
		return (JSONObject) getEncodedContent(content, new JSONObject());

	}

	public Map<String, Object> decode(String content)
	{
		if (content == null)
			return null;

		Map<String, Object> map = new HashMap<>();

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
		} catch (JSONException e) {
			// Malformed text returns null, just as null input does. Text whose top level is an
			// array also fails here, because it is parsed as an object.
			return null;
		}
		// The returned top-level map is a plain HashMap; only nested maps carry the marker
		// classes.
		return getDecodedContent(jsonObj, map);
	}

	private Object getEncodedContent(Map<String, Object> map, Object objekt)
	{
		Object json = objekt;
		for (Map.Entry<String, Object> eintrag : map.entrySet()) {
			String key = eintrag.getKey();
			if (isObjectMap(eintrag.getValue()) || isArrayMap(eintrag.getValue())) {
				setJsonValues(json, key, eintrag.getValue());
			}
			else {
				try {
					// For an array target the key must parse as an int; for example key "2" goes
					// to index 2, and JSONArray pads skipped indices with null, so HashMap
					// iteration order does not matter. A non-numeric or negative key throws and
					// the entry is dropped.
					if (isJsonObject(json)) {
						((JSONObject) json).put(key, eintrag.getValue());
					}
					else if (isJsonArray(json)) {
						((JSONArray) json).put(Integer.parseInt(key), eintrag.getValue());
					}
				} catch (Exception e) {

				}

			}
		}
		return json;

	}

	/**
	 * The value's marker class chooses the new container (JSONObject or JSONArray), and the type
	 * of json chooses how it is stored: by name in an object, or by parsed index in an array.
	 */
	private void setJsonValues(Object json, String key, Object value)
	{
		try {
			if (isJsonObject(json)) {
				if (isObjectMap(value)) {
					ObjectMap<String, Object> mappe = (ObjectMap<String, Object>) value;
					((JSONObject) json).put(key, getEncodedContent(mappe, new JSONObject()));
				}
				else {
					ArrayMap<String, Object> mappe = (ArrayMap<String, Object>) value;
					((JSONObject) json).put(key, getEncodedContent(mappe, new JSONArray()));
				}

			}
			else {
				if (isObjectMap(value)) {
					ObjectMap<String, Object> mappe = (ObjectMap<String, Object>) value;
					((JSONArray) json).put(Integer.parseInt(key), getEncodedContent(mappe, new JSONObject()));
				}
				else {
					ArrayMap<String, Object> mappe = (ArrayMap<String, Object>) value;
					((JSONArray) json).put(Integer.parseInt(key), getEncodedContent(mappe, new JSONArray()));
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Fills the map passed in and returns it, so the caller's choice of ObjectMap or ArrayMap
	 * decides how the branch is encoded again later.
	 */
	private Map<String, Object> getDecodedContent(Object objekt, Map<String, Object> map)
	{
		if (objekt instanceof JSONObject) {
			JSONObject json = (JSONObject) objekt;
			for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
				String key = iter.next();
				try {
					if (isJsonObject(json.get(key)) || isJsonArray(json.get(key))) {
						setMapValues(map, json.get(key), key);
					}
					else {
						Object value = json.get(key);
						map.put(key, value);
					}
				}
				catch (Exception e) {

				}
			}
		}
		if (objekt instanceof JSONArray) {
			JSONArray arr = (JSONArray) objekt;
			for (int i = 0; i < arr.length(); i++) {
				try {
					if (isJsonObject(arr.get(i)) || isJsonArray(arr.get(i))) {
						// Array positions become string keys, so element 0 is stored under "0",
						// which is the key form getEncodedContent parses back into an index.
						setMapValues(map, arr.get(i), String.valueOf(i));
					}
					else {
						Object value = arr.get(i);
						map.put(String.valueOf(i), value);
					}
				}
				catch (Exception e) {
				}
			}
		}

		return map;

	}

	private void setMapValues(Map<String, Object> map, Object json, String key)
	{
		if (isJsonObject(json))
		{
			Map<String, Object> innerMap = new ObjectMap<>();
			Map<String, Object> value = getDecodedContent(json, innerMap);
			map.put(key, value);
		}
		if (isJsonArray(json))
		{
			Map<String, Object> innerMap = new ArrayMap<>();
			Map<String, Object> value = getDecodedContent(json, innerMap);
			map.put(key, value);
		}
	}

	private boolean isJsonObject(Object obj)
	{
		return obj instanceof JSONObject;
	}

	private boolean isJsonArray(Object obj)
	{
		return obj instanceof JSONArray;
	}

	private boolean isObjectMap(Object obj)
	{
		return obj instanceof ObjectMap;
	}

	private boolean isArrayMap(Object obj)
	{
		return obj instanceof ArrayMap;
	}

	/**
	 * ObjectMap and ArrayMap add no behaviour to HashMap; they exist only so instanceof can tell
	 * the two nested shapes apart.
	 */
	public static class ObjectMap<K, V> extends HashMap<K, V>{
		public ObjectMap(){
		}
	}

	public static class ArrayMap<K, V> extends HashMap<K, V>{
		public ArrayMap(){
		}
	}
}
