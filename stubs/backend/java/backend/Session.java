package backend;

import com.sun.net.httpserver.HttpExchange;

import de.pelsavia.framework.module.session.CookieStateInspector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The site's sessions, session/0/&lt;method&gt;: fetch, refresh, login, logout, registration. The users are those of
 * data/site/users.json, and registration adds one (in memory). The session is a cookie on the site's domain
 * (the app's CookieStateInspector.SESSION_COOKIE) naming a session the server keeps: login and registration set
 * it, logout clears it, and so does any call that brings a session the server doesn't know. fetch and refresh
 * answer the session's customer data (none when logged out); refresh also renews the cookie. A refused login or
 * registration answers status 0 and the message the app shows.
 */
final class Session {

	private static final String COOKIE = CookieStateInspector.SESSION_COOKIE;
	private static final int MAX_AGE = 30 * 24 * 60 * 60;

	private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
	/** session id → login */
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

	private Session() {
	}

	static JSONObject call(String id, String method, Map<String, String> params, HttpExchange exchange)
			throws IOException, JSONException {
		loadUsers();
		String session = sessionOf(exchange);
		String login = session.isEmpty() ? null : SESSIONS.get(session);
		if (!session.isEmpty() && login == null) {
			setCookie(exchange, "", 0);
		}
		switch (method) {
			case "fetch":
				return customer(login);
			case "refresh":
				if (login != null) {
					setCookie(exchange, session, MAX_AGE);
				}
				return customer(login);
			case "login":
				JSONObject user = USERS.get(params.getOrDefault("login", ""));
				if (user == null || !user.getString("password").equals(params.get("password"))) {
					return refused("Benutzername oder Passwort ist falsch.");
				}
				return logIn(exchange, user.getString("login"));
			case "registration":
				return register(exchange, params.getOrDefault("login", ""), params.getOrDefault("password", ""),
						params.getOrDefault("email", ""));
			case "logout":
				if (login != null) {
					SESSIONS.remove(session);
					setCookie(exchange, "", 0);
				}
				return new JSONObject().put("status", 1);
			default:
				return null;
		}
	}

	private static synchronized void loadUsers() throws IOException, JSONException {
		if (USERS.isEmpty()) {
			JSONArray users = new JSONArray(new String(Files.readAllBytes(Backend.DATA.resolve("site/users.json")), StandardCharsets.UTF_8));
			for (int i = 0; i < users.length(); i++) {
				USERS.put(users.getJSONObject(i).getString("login"), users.getJSONObject(i));
			}
		}
	}

	private static JSONObject register(HttpExchange exchange, String login, String password, String email) throws JSONException {
		if (login.isEmpty() || password.isEmpty() || email.isEmpty()) {
			return refused("Bitte füllen Sie alle Felder aus.");
		}
		JSONObject user = new JSONObject().put("login", login).put("password", password).put("email", email)
				.put("firstname", "").put("lastname", "");
		if (USERS.putIfAbsent(login, user) != null) {
			return refused("Der Benutzername ist bereits vergeben.");
		}
		return logIn(exchange, login);
	}

	private static JSONObject logIn(HttpExchange exchange, String login) throws JSONException {
		String session = UUID.randomUUID().toString();
		SESSIONS.put(session, login);
		setCookie(exchange, session, MAX_AGE);
		return customer(login);
	}

	private static JSONObject customer(String login) throws JSONException {
		JSONObject customer = new JSONObject();
		if (login != null) {
			JSONObject user = USERS.get(login);
			customer.put("data", new JSONObject().put("login", login).put("firstname", user.getString("firstname"))
					.put("lastname", user.getString("lastname")).put("email", user.getString("email")));
		}
		return new JSONObject().put("status", 1).put("data", new JSONObject().put("customer", customer));
	}

	private static JSONObject refused(String message) throws JSONException {
		return new JSONObject().put("status", 0).put("message", message);
	}

	/** The login of the request's session, null without one. */
	static String userOf(HttpExchange exchange) {
		return SESSIONS.get(sessionOf(exchange));
	}

	/** The session cookie's value in the request, "" without one. */
	private static String sessionOf(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) {
					return pair[1];
				}
			}
		}
		return "";
	}

	private static void setCookie(HttpExchange exchange, String value, int maxAge) {
		exchange.getResponseHeaders().set("Set-Cookie", COOKIE + "=" + value + "; Path=/; Max-Age=" + maxAge + "; Secure; HttpOnly");
	}
}
