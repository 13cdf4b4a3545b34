/*
 * Wraps the JSON object of a web-service answer, set once at construction. Null stands for no
 * answer, and toString shows the object.
 */
package de.pelsavia.framework.utility.web.webservice;

import org.json.JSONObject;

/**
 * A web-service answer: the JSON object the server sent, null when there was none.
 */
public class WebserviceResponse {

	private final JSONObject data;

	public WebserviceResponse(JSONObject data) {
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}

	@Override
	public String toString() {
		return "WebserviceResponse " + data;
	}
}
