/*
 * Carries the reader's starting issue and page as a small JSON string. EreaderActivityIntentData
 * writes it into the "initValues" extra. A null field is left out of the JSON and comes back as
 * null when read.
 */
package de.pelsavia.framework.module.brochure.presenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reader's start values (issue and page) as screens hand them on in the extra "initValues", as JSON.
 */
public class InitValues {

	private String ePaperId = null;
	private String initPage = null;

	public InitValues setePaperId(String ePaperId) {
		this.ePaperId = ePaperId;
		return this;
	}

	public InitValues setInitPage(String initPage) {
		this.initPage = initPage;
		return this;
	}

	public String toJsonString() {
		try {
			// putOpt skips null values, so an empty InitValues gives "{}".
			return new JSONObject().putOpt("ePaperId", ePaperId).putOpt("initPage", initPage).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/** @return the values the JSON holds; empty ones when there is none (or it can't be read) */
	public InitValues toObject(String json) {
		// Returns a new instance and leaves this one unchanged, so it can be called on any
		// InitValues.
		InitValues values = new InitValues();
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				// optString with a null fallback keeps an absent key null rather than "".
				values.setePaperId(object.optString("ePaperId", null)).setInitPage(object.optString("initPage", null));
			} catch (JSONException e) {
				// not JSON: empty values
			}
		}
		return values;
	}
}
