package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The site's payment controller: payment/0/registerPurchase takes an in-app purchase (form fields sku,
 * token, signature, data = Play's purchase JSON, unconsumed) and keeps it when it is a completed
 * purchase of this app's item under that token. A token registers once per item; registering it again
 * answers success, so a purchase whose consumption failed can be registered again. There is no Play key
 * here, so the signature is not verified.
 */
final class Payment {

	private static final String APP = "de.pelsavia.webapp.oon";

	/** Registered purchases: token → item. */
	private static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();

	private Payment() {
	}

	static JSONObject call(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws JSONException {
		if (!method.equals("registerPurchase")) {
			return null;
		}
		String error = refusal(params);
		JSONObject answer = new JSONObject().put("success", error == null);
		return error == null ? answer : answer.put("message", error);
	}

	/** Why the purchase is refused, or null once it is registered. */
	private static String refusal(Map<String, String> params) {
		JSONObject data;
		try {
			data = new JSONObject(params.getOrDefault("data", ""));
		} catch (JSONException e) {
			return "no purchase data";
		}
		String sku = params.getOrDefault("sku", "");
		String token = params.getOrDefault("token", "");
		if (sku.isEmpty() || !sku.equals(data.optString("productId"))) {
			return "item does not match";
		}
		if (token.isEmpty() || !token.equals(data.optString("purchaseToken", data.optString("token")))) {
			return "token does not match";
		}
		if (!APP.equals(data.optString("packageName"))) {
			return "not this app's purchase";
		}
		if (data.optInt("purchaseState", -1) != 0) {
			return "not purchased";
		}
		String known = REGISTERED.putIfAbsent(token, sku);
		return known == null || known.equals(sku) ? null : "token registered for another item";
	}
}
