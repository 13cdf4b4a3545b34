package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the site www.newsportal.example: its web service, /_fWS/json/<controller>/<id>/<method>
 * (parameters in the query and, posted, in the form body), handed to the controller of that name. A
 * controller answers with a JSON object, or null for a method it doesn't have (404). Other paths are the site's
 * pages.
 */
final class Site {

	/** One controller of the web service; the exchange gives it the request's cookies and headers. */
	interface Controller {
		JSONObject call(String id, String method, Map<String, String> params, HttpExchange exchange)
				throws IOException, JSONException;
	}

	/** The controllers by name (lower case, as the app sends it): one line each. */
	private static final Map<String, Controller> CONTROLLERS = new LinkedHashMap<>();

	static {
		CONTROLLERS.put("config", Site::config);
		CONTROLLERS.put("bookmark", Bookmarks::call);
		CONTROLLERS.put("payment", Payment::call);
		CONTROLLERS.put("session", Session::call);
		CONTROLLERS.put("apnsphp_subscription", Push::subscription);
		CONTROLLERS.put("push_counting", Push::counting);
		CONTROLLERS.put("epaper", EpaperService::epaper);
		CONTROLLERS.put("epaper_edition", EpaperService::editions);
		CONTROLLERS.put("menu", Menus::call);
	}

	private Site() {
	}

	static void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		if (exchange.getRequestURI().getPath().startsWith("/_files/epaper/")) {
			EpaperService.file(exchange);
			return;
		}
		if (path.length < 2 || !path[1].equals("_fWS")) {
			page(exchange);
			return;
		}
		Controller controller = path.length >= 6 && path[2].equals("json") ? CONTROLLERS.get(path[3]) : null;
		if (controller == null) {
			Backend.send(exchange, 404, "text/plain", "");
			return;
		}
		Map<String, String> params = Backend.query(exchange);
		params.putAll(Backend.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try {
			JSONObject answer = controller.call(path[4], path[5], params, exchange);
			if (answer == null) {
				Backend.send(exchange, 404, "text/plain", "");
			} else {
				Backend.send(exchange, 200, "application/json", answer.toString());
			}
		} catch (JSONException e) {
			Backend.send(exchange, 500, "text/plain", e.getMessage());
		}
	}

	/** The site's pages and their files, from data/site/pages ("/x/" is x/index.html); 404 for others. */
	private static void page(HttpExchange exchange) throws IOException {
		Path root = Backend.DATA.resolve("site/pages").normalize();
		String path = exchange.getRequestURI().getPath();
		Path file = root.resolve(path.substring(1) + (path.endsWith("/") ? "index.html" : "")).normalize();
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".css") ? "text/css" : "text/html; charset=utf-8";
		Backend.sendFile(exchange, file.startsWith(root) ? file : root.resolve("missing"), type);
	}

	/** config/0/AndroidConfig: the app's config, from data/site/config.json. */
	private static JSONObject config(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws IOException, JSONException {
		if (!method.equals("AndroidConfig")) {
			return null;
		}
		return new JSONObject(new String(Files.readAllBytes(Backend.DATA.resolve("site/config.json")), StandardCharsets.UTF_8));
	}
}
