/*
 * Builds the string map of extras that EreaderActivity.open reads. Optional parts are left out
 * rather than written empty.
 */
package de.pelsavia.framework.module.ereader.activity;

import de.pelsavia.framework.module.brochure.presenter.InitValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The extras that open the reader (EreaderActivity): the issue, the page, the brochures to fetch with it
 * (comma-separated) and the start values.
 */
public class EreaderActivityIntentData {

	public Map<String, String> get(String ePaperId, List<String> brochures, int page, InitValues initValues) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("ePaperId", ePaperId);
		// The page is stored as text because EreaderActivity.open parses it back with
		// Integer.parseInt.
		data.put("ePaperPage", String.valueOf(page));
		if (brochures != null && !brochures.isEmpty()) {
			// "5" and "7" give "5,7", which open splits again on commas. A null or empty list
			// leaves the extra out, so no brochures are fetched.
			data.put("brochures", android.text.TextUtils.join(",", brochures));
		}
		if (initValues != null) {
			data.put("initValues", initValues.toJsonString());
		}
		return data;
	}
}
