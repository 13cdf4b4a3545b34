/*
 * Sends one request over HttpURLConnection and hands back the answer as a stream, a parsed JSON
 * object or a saved file. getJson and getFile both go through getInputStream, which writes a form
 * body when params are given and turns error statuses into null. A method set beforehand applies
 * to every later request of the same instance.
 */
package de.pelsavia.framework.utility.web.webservice;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.ICallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request: GET, or POST when parameters are given (form-encoded, nested maps as key[inner]).
 */
public class HttpRequest extends BasicClass {

	/**
	 * In milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	private String requestMethod = null;

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	/** @return the answer's JSON object, null when the request or the parsing failed */
	public JSONObject getJson(String url) {
		return getJson(url, null);
	}

	public JSONObject getJson(String url, Map<String, Object> params) {
		// try-with-resources allows a null stream and then closes nothing; any stream that was
		// opened is closed here.
		try (InputStream in = getInputStream(url, params)) {
			return in == null ? null : new JSONObject(new String(FileSystemHelper.readAll(in), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			// Network, read and parse errors are logged and give null instead of an exception.
			getLogger().error("Keine Antwort von " + url + ": " + e);
			return null;
		}
	}

	/** @return the answer's body (the caller closes it), null on an HTTP error status */
	public InputStream getInputStream(String url, Map<String, Object> params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (params != null) {
			byte[] body = encode(params, null).getBytes(StandardCharsets.UTF_8);
			// With params and no method set, the request is a POST. Without params and no method
			// set, it stays the connection's default, GET.
			connection.setRequestMethod(requestMethod == null ? "POST" : requestMethod);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body must be fully written before getResponseCode, which sends the request.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		} else if (requestMethod != null) {
			connection.setRequestMethod(requestMethod);
		}
		// Statuses from 400 up close the connection and give null; lower codes are read as normal.
		if (connection.getResponseCode() >= 400) {
			getLogger().error(url + " -> " + connection.getResponseCode());
			connection.disconnect();
			return null;
		}
		return connection.getInputStream();
	}

	/** Saves the answer's body as dir/fileName, then tells the callback (if any) with the file. */
	public File getFile(String url, String dir, String fileName, Map<String, Object> params, ICallback callback)
			throws IOException {
		File file = new File(dir, fileName);
		InputStream in = getInputStream(url, params);
		// A missing body or a failed write ends in an IOException, so the callback runs only for a
		// written file.
		if (in == null || !FileSystemHelper.getInstance().writeStringToFile(in, file)) {
			throw new IOException("Konnte " + url + " nicht nach " + file + " laden");
		}
		if (callback != null) {
			callback.notify(file);
		}
		return file;
	}

	private static String encode(Map<?, ?> params, String prefix) throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<?, ?> entry : params.entrySet()) {
			// Nested maps extend the key: prefix user and inner key name give user[name].
			String key = prefix == null ? String.valueOf(entry.getKey()) : prefix + "[" + entry.getKey() + "]";
			// Example: {user={name=A b}, x=1} encodes to user%5Bname%5D=A+b&x=1, with the pairs in
			// the map's iteration order.
			String part = entry.getValue() instanceof Map ? encode((Map<?, ?>) entry.getValue(), key)
					: URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
			// An empty inner map gives an empty part, which is skipped so that no stray & appears.
			if (!part.isEmpty()) {
				body.append(body.length() == 0 ? "" : "&").append(part);
			}
		}
		return body.toString();
	}
}
