package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The site's menus, menu/&lt;id&gt;/&lt;method&gt;, from data/site/menus.json: "fetch" gives the menu (where it
 * shows and its entries), "counters" the number of new articles in the topics of the session's user (0
 * without a login). An unknown menu is 404.
 */
final class Menus {

	private Menus() {
	}

	static JSONObject call(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Backend.DATA.resolve("site/menus.json")), StandardCharsets.UTF_8));
		JSONObject menu = data.getJSONObject("menus").optJSONObject(id);
		if (menu == null) {
			return null;
		}
		switch (method) {
			case "fetch":
				return menu;
			case "counters":
				String user = Session.userOf(exchange);
				return new JSONObject().put("count", user == null ? 0 : data.getJSONObject("counters").optInt(user));
			default:
				return null;
		}
	}
}
