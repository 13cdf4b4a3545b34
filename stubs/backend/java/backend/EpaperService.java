package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the site's e-paper service, from data/epaper/: the issues (<id>.json, their files in <id>/:
 * page PDFs n.pdf, thumbnails n.png, the whole issue full.pdf) and the editions (editions.json). An issue's
 * config gets its file URLs on the asking host and its download size (the page PDFs' bytes) added here.
 */
final class EpaperService {

	private static final Path DIR = Backend.DATA.resolve("epaper");

	private EpaperService() {
	}

	/** epaper/<id>/AndroidConfig: {"data": issue}; epaper/0/fetchList?ids[]=<id>: {"data": {id: issue}}; unknown issue: 404. */
	static JSONObject epaper(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws IOException, JSONException {
		if (method.equals("AndroidConfig")) {
			JSONObject issue = issue(id, exchange);
			return issue == null ? null : new JSONObject().put("data", issue);
		}
		if (method.equals("fetchList")) {
			JSONObject list = new JSONObject();
			for (String wanted : String.valueOf(params.get("ids[]")).split(",")) {
				JSONObject issue = issue(wanted.trim(), exchange);
				if (issue != null) {
					list.put(wanted.trim(), issue);
				}
			}
			return new JSONObject().put("data", list);
		}
		return null;
	}

	/** epaper_edition/0/listAll: {"data": [{name, id, restricted}]}. */
	static JSONObject editions(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws IOException, JSONException {
		if (!method.equals("listAll")) {
			return null;
		}
		return new JSONObject().put("data", new JSONArray(read(DIR.resolve("editions.json"))));
	}

	/** /_files/epaper/<id>/<name>: an issue's file. */
	static void file(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		if (path.length == 5 && path[3].matches("\\d+") && path[4].matches("\\w+\\.(pdf|png)")) {
			Backend.sendFile(exchange, DIR.resolve(path[3]).resolve(path[4]), path[4].endsWith(".pdf") ? "application/pdf" : "image/png");
		} else {
			Backend.send(exchange, 404, "text/plain", "");
		}
	}

	private static JSONObject issue(String id, HttpExchange exchange) throws IOException, JSONException {
		Path json = DIR.resolve(id + ".json");
		if (!id.matches("\\d+") || !Files.isRegularFile(json)) {
			return null;
		}
		JSONObject issue = new JSONObject(read(json));
		String files = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/_files/epaper/" + id + "/";
		JSONObject pages = issue.getJSONObject("pageList");
		long size = 0;
		for (Iterator<String> keys = pages.keys(); keys.hasNext();) {
			String page = keys.next();
			pages.getJSONObject(page).put("pdfUrl", files + page + ".pdf").put("previewUrl", files + page + ".png");
			size += Files.size(DIR.resolve(id).resolve(page + ".pdf"));
		}
		if (Files.isRegularFile(DIR.resolve(id).resolve("full.pdf"))) {
			issue.put("fullPdfUrl", files + "full.pdf");
		}
		return issue.put("downloadSize", size);
	}

	private static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}
}
