package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the ad server: a banner request is answered from the ad data file of its content
 * unit (data/ads/<sid>.json), built into the response the SDK decodes, with the request's network
 * and content unit and one tracker URL per event; tracker pings, tagging and tracking calls are
 * answered (and logged); /1/i sets the ad cookie; /img/ serves the ads' images.
 */
final class AdServer {

	private static final String PING_URL = "https://ad1.adfarm1.velrolia.com/event?sid=%s&bid=%s&e=%d";
	private static final int[] EVENTS = {1, 2, 3, 5, 1000};

	private AdServer() {
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.matches("/\\d+/banner")) {
			banner(exchange, path.split("/")[1], Backend.query(exchange).get("sid"));
		} else if (path.equals("/1/i")) {
			exchange.getResponseHeaders().add("Set-Cookie", "uid=" + UUID.randomUUID() + "; Path=/");
			Backend.send(exchange, 200, "text/plain", "");
		} else if (path.startsWith("/img/")) {
			Backend.sendFile(exchange, Backend.DATA.resolve("ads").resolve(path.substring(5)), "image/png");
		} else if (path.equals("/event") || path.equals("/tagging") || path.equals("/track")) {
			Backend.send(exchange, 200, "text/plain", "");
		} else {
			Backend.send(exchange, 404, "text/plain", "");
		}
	}

	private static void banner(HttpExchange exchange, String networkId, String contentUnit) throws IOException {
		Path file = Backend.DATA.resolve("ads").resolve(contentUnit + ".json");
		if (contentUnit == null || !contentUnit.matches("[\\w-]+") || !Files.isRegularFile(file)) {
			Backend.send(exchange, 404, "text/plain", "");
			return;
		}
		try {
			JSONObject ad = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			String bannerId = ad.getString("bannerId");
			String clickUrl = ad.getString("clickUrl");
			JSONArray trackers = new JSONArray();
			for (int event : EVENTS) {
				trackers.put(new JSONObject().put("event", event).put("url", String.format(PING_URL, contentUnit, bannerId, event)));
			}
			JSONObject asset = new JSONObject().put("id", "1").put("required", 1)
					.put("img", new JSONObject().put("url", "https://ad-server.example/img/" + ad.getString("image")))
					.put("link", new JSONObject().put("url", clickUrl));
			JSONObject body = new JSONObject()
					.put("assets", new JSONArray().put(asset))
					.put("eventtrackers", trackers)
					.put("ext", new JSONObject().put("adData", ad.optJSONObject("adData")))
					.put("link", new JSONObject().put("url", clickUrl))
					.put("privacy", ad.getString("privacy"));
			JSONObject response = new JSONObject()
					.put("networkId", Integer.parseInt(networkId))
					.put("contentUnitId", contentUnit)
					.put("campaignId", ad.getString("campaignId"))
					.put("bannerId", bannerId)
					.put("adType", ad.getString("adType"))
					.put("adName", ad.getString("adName"))
					.put("clickUrl", clickUrl)
					.put("body", body);
			Backend.send(exchange, 200, "application/json", response.toString());
		} catch (JSONException e) {
			Backend.send(exchange, 500, "text/plain", e.getMessage());
		}
	}
}
