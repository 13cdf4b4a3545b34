package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the site's push services, which can't be had here. apnsphp_subscription: devices (push tokens)
 * and their subscriptions (a type such as breakingnews, and the topic id in conditions[id]), kept in memory;
 * the push services tree the settings show (data/site/pushservices.json), each entry marked as the token has
 * it. push_counting: how often each push message was opened.
 */
final class Push {

	private static final Map<String, String> DEVICES = new HashMap<>();
	private static final Map<Integer, JSONObject> SUBSCRIPTIONS = new LinkedHashMap<>();
	private static final Map<String, Integer> OPENED = new HashMap<>();
	private static int lastId;

	private Push() {
	}

	/** apnsphp_subscription/<id>/<method>: os and token with every call, type where it names a kind. */
	static synchronized JSONObject subscription(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws IOException, JSONException {
		String token = params.get("token");
		String type = params.get("type");
		boolean device = isDevice(params);
		switch (method) {
			case "subscribe":
				if (!device || type == null || type.isEmpty()) {
					return status(0, "token, os and type are needed");
				}
				DEVICES.put(token, params.get("os"));
				JSONObject abo = find(token, type, params.get("conditions[id]"));
				if (abo == null) {
					abo = new JSONObject().put("id", ++lastId).put("os", params.get("os")).put("token", token).put("type", type);
					if (params.get("conditions[id]") != null) {
						abo.put("conditions", new JSONObject().put("id", params.get("conditions[id]")));
					}
					SUBSCRIPTIONS.put(lastId, abo);
				}
				return status(1, null).put("data", new JSONObject().put("data", abo));
			case "fetch":
			case "fetchAndConnect":
				if (!device || (method.equals("fetch") && !DEVICES.containsKey(token))) {
					return status(0, "unknown device");
				}
				DEVICES.put(token, params.get("os"));
				JSONObject first = null;
				for (JSONObject each : SUBSCRIPTIONS.values()) {
					if (first == null && each.getString("token").equals(token) && each.getString("type").equals(type)) {
						first = each;
					}
				}
				if (first == null && method.equals("fetch")) {
					return status(0, "no subscription");
				}
				return status(1, null).put("data", first == null ? new JSONObject() : new JSONObject().put("data", first));
			case "searchAndFetch":
				if (!device) {
					return status(0, "token and os are needed");
				}
				JSONObject found = new JSONObject();
				for (JSONObject each : SUBSCRIPTIONS.values()) {
					if (each.getString("token").equals(token) && (type == null || each.getString("type").equals(type))) {
						found.put(String.valueOf(found.length()), new JSONObject().put("data", each));
					}
				}
				return status(1, null).put("data", found);
			case "unsubscribe":
				JSONObject gone = SUBSCRIPTIONS.get(parse(id));
				if (gone == null || (token != null && !gone.getString("token").equals(token))) {
					return status(0, "no such subscription");
				}
				SUBSCRIPTIONS.remove(parse(id));
				return status(1, null);
			case "fetchTree":
				JSONObject tree = new JSONObject(new String(Files.readAllBytes(Backend.DATA.resolve("site/pushservices.json")), StandardCharsets.UTF_8));
				JSONArray level = id.equals("0") ? tree.getJSONArray("services") : children(tree.getJSONArray("services"), id);
				if (level == null) {
					return status(0, "no such tree");
				}
				JSONArray services = new JSONArray();
				for (int i = 0; i < level.length(); i++) {
					JSONObject node = level.getJSONObject(i);
					services.put(new JSONObject().put("id", node.getString("id")).put("label", node.getString("label"))
							.put("type", tree.getString("type")).put("hasChildren", node.has("children"))
							.put("subscribed", device && find(token, tree.getString("type"), node.getString("id")) != null));
				}
				return status(1, null).put("data", new JSONObject().put("services", services)
						.put("customerTopic", device && find(token, "customerTopic", null) != null));
			default:
				return null;
		}
	}

	/** push_counting/<pushId>/opened: one more opening of that push message. */
	static synchronized JSONObject counting(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws JSONException {
		if (!method.equals("opened")) {
			return null;
		}
		if (id.equals("null") || !isDevice(params)) {
			return status(0, "pushId and token are needed");
		}
		OPENED.merge(id, 1, Integer::sum);
		return status(1, null).put("data", new JSONObject().put("pushId", id).put("opened", OPENED.get(id)));
	}

	/** A push token and the os it is for. */
	private static boolean isDevice(Map<String, String> params) {
		String token = params.get("token");
		return token != null && !token.isEmpty() && !token.equals("null") && "android".equals(params.get("os"));
	}

	private static JSONObject find(String token, String type, String topic) throws JSONException {
		for (JSONObject each : SUBSCRIPTIONS.values()) {
			JSONObject conditions = each.optJSONObject("conditions");
			if (each.getString("token").equals(token) && each.getString("type").equals(type)
					&& Objects.equals(topic, conditions == null ? null : conditions.getString("id"))) {
				return each;
			}
		}
		return null;
	}

	private static JSONArray children(JSONArray nodes, String id) throws JSONException {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			JSONArray found = node.getString("id").equals(id) ? node.optJSONArray("children") : children(node.optJSONArray("children"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int parse(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JSONObject status(int status, String message) throws JSONException {
		JSONObject answer = new JSONObject().put("status", status);
		return message == null ? answer : answer.put("message", message);
	}
}
