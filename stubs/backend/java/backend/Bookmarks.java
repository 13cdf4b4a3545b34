package backend;

import com.sun.net.httpserver.HttpExchange;

import de.pelsavia.framework.module.session.CookieStateInspector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the site's bookmark web service, which can't be had here: bookmark/0/add (epaperId,
 * page, time, description → the new id), bookmark/0/list, bookmark/<id>/delete. Bookmarks are kept in
 * memory per user: the session cookie (fcmsSession) when the app sends one, else the device (parameter
 * deviceId; none = anonymous).
 */
final class Bookmarks {

	private static final String[] FIELDS = {"epaperId", "page", "time", "description"};
	private static final Pattern SESSION = Pattern.compile("(?:^|;)\\s*" + CookieStateInspector.SESSION_COOKIE + "=([^;]+)");

	private static final Map<String, Map<String, JSONObject>> BY_USER = new HashMap<>();
	private static int lastId;

	private Bookmarks() {
	}

	static synchronized JSONObject call(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws JSONException {
		Map<String, JSONObject> bookmarks = BY_USER.computeIfAbsent(user(params, exchange), user -> new LinkedHashMap<>());
		switch (method) {
			case "add":
				if (params.getOrDefault("epaperId", "").isEmpty() || params.getOrDefault("page", "").isEmpty()) {
					return new JSONObject().put("error", "epaperId and page are needed");
				}
				JSONObject bookmark = new JSONObject().put("id", String.valueOf(++lastId));
				for (String field : FIELDS) {
					bookmark.put(field, params.getOrDefault(field, ""));
				}
				bookmarks.put(bookmark.getString("id"), bookmark);
				return new JSONObject().put("data", new JSONObject().put("id", bookmark.getString("id")));
			case "list":
				return new JSONObject().put("data", new JSONArray(bookmarks.values()));
			case "delete":
				return new JSONObject().put("data", new JSONObject().put("deleted", bookmarks.remove(id) != null));
			default:
				return null;
		}
	}

	private static String user(Map<String, String> params, HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher session = SESSION.matcher(cookies == null ? "" : cookies);
		return session.find() ? "session " + session.group(1) : "device " + params.getOrDefault("deviceId", "");
	}
}
