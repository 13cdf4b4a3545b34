/*
 * Parses an issue's web-service config into per-page maps keyed by page number. TreeMaps keep the
 * pages in ascending order whatever order the JSON keys come in. The constructor also derives the
 * section index and the media-to-page map. Getters hand out the maps themselves, so changes made
 * through them reach this object.
 */
package de.pelsavia.framework.module.ereader.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An issue's config (the web service's epaper/<id>/AndroidConfig, its "data"): edition, date and the
 * pages 1..getPageListIndex() with their PDF URLs, sizes in points, panorama flags, printed page numbers
 * and section titles; the section index (first page of each section) and which page shows a search
 * result's media id.
 */
public class EpaperData {

	private final String edition;
	private final String date;
	private final String fullPdfUrl;
	/**
	 * The highest page key seen, not a count of pages: keys 1, 2 and 4 give 4. It stays 0 for an
	 * empty pageList.
	 */
	private int pageListIndex = 0;
	private final TreeMap<Integer, String> pdfUrl = new TreeMap<Integer, String>();
	private final TreeMap<Integer, String> previewUrl = new TreeMap<Integer, String>();
	private final TreeMap<Integer, String> pdfWidth = new TreeMap<Integer, String>();
	private final TreeMap<Integer, String> pdfHeight = new TreeMap<Integer, String>();
	private final TreeMap<Integer, String> isPanorama = new TreeMap<Integer, String>();
	private final TreeMap<Integer, String> ressortTitle = new TreeMap<Integer, String>();
	private final TreeMap<Integer, String> ressortIndexMap = new TreeMap<Integer, String>();
	private final TreeMap<Integer, Integer> epaperPage = new TreeMap<Integer, Integer>();
	private final HashMap<Integer, Integer> mediaToPdfMap = new HashMap<Integer, Integer>();

	/** @param config the web service's answer; JSONException when it holds no "data" with a "pageList" */
	public EpaperData(JSONObject config) throws JSONException {
		JSONObject data = config.getJSONObject("data");
		edition = data.optString("edition");
		date = data.optString("date");
		fullPdfUrl = data.optString("fullPdfUrl");

		JSONObject pages = data.getJSONObject("pageList");
		// A non-numeric page key throws NumberFormatException from parseInt. EpaperLoader.load
		// catches it and treats the whole config as unusable.
		for (Iterator<String> keys = pages.keys(); keys.hasNext();) {
			String key = keys.next();
			int page = Integer.parseInt(key);
			JSONObject entry = pages.getJSONObject(key);
			pageListIndex = Math.max(pageListIndex, page);
			pdfUrl.put(page, entry.optString("pdfUrl"));
			previewUrl.put(page, entry.optString("previewUrl"));
			pdfWidth.put(page, entry.optString("width"));
			pdfHeight.put(page, entry.optString("height"));
			// Stored as "true" or "false"; a missing flag becomes "false".
			isPanorama.put(page, String.valueOf(entry.optBoolean("panorama")));
			ressortTitle.put(page, entry.optString("ressort"));
			// Falls back to the PDF page number when the entry gives no printed page.
			epaperPage.put(page, entry.optInt("page", page));
		}
		// The index lists each section once, at the page where it begins.
		String previous = null;
		for (java.util.Map.Entry<Integer, String> title : ressortTitle.entrySet()) {
			if (!title.getValue().isEmpty() && !title.getValue().equals(previous)) {
				ressortIndexMap.put(title.getKey(), title.getValue());
			}
			// previous is updated even for empty titles. Titles Politik, Politik, Sport, "", Sport
			// on pages 1 to 5 therefore give {1: Politik, 3: Sport, 5: Sport}.
			previous = title.getValue();
		}

		JSONObject media = data.optJSONObject("mediaToPage");
		if (media != null) {
			for (Iterator<String> keys = media.keys(); keys.hasNext();) {
				String key = keys.next();
				// Keys are parsed as integers and values must be ints, otherwise this throws
				// during construction.
				mediaToPdfMap.put(Integer.valueOf(key), media.getInt(key));
			}
		}
	}

	public int getPageListIndex() {
		return pageListIndex;
	}

	public TreeMap<Integer, String> getPdfUrl() {
		return pdfUrl;
	}

	public TreeMap<Integer, String> getPreviewUrl() {
		return previewUrl;
	}

	public TreeMap<Integer, String> getPdfWidth() {
		return pdfWidth;
	}

	public TreeMap<Integer, String> getPdfHeight() {
		return pdfHeight;
	}

	/** "true"/"false" per page. */
	public TreeMap<Integer, String> getIsPanorama() {
		return isPanorama;
	}

	public TreeMap<Integer, String> getRessortTitle() {
		return ressortTitle;
	}

	public TreeMap<Integer, String> getRessortIndexMap() {
		return ressortIndexMap;
	}

	public HashMap<Integer, Integer> getMediaToPdfMap() {
		return mediaToPdfMap;
	}

	/** The page number printed on PDF page n (n itself when the config gives none). */
	public int getEpaperPage(int page) {
		Integer printed = epaperPage.get(page);
		return printed == null ? page : printed;
	}

	public String getEdition() {
		return edition;
	}

	/** yyyy-MM-dd */
	public String getDate() {
		return date;
	}

	/** The whole issue as one PDF, "" when the config names none. */
	public String getFullPdfUrl() {
		return fullPdfUrl;
	}
}
