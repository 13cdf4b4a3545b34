/*
 * Compares URLs as a whole, by path or by host, ignoring trailing slashes. It also offers helpers
 * for JSON text, icon paths, and splitting a URL at its slashes and joining it back.
 */
package de.pelsavia.framework.utility.web;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Compares URLs (with or without the closing slash) and checks the navigation's JSON and icon paths.
 */
public class UrlParser {

	public static boolean isAbsoluteUrlMatching(String url, String other) {
		return url != null && other != null && FcmsUri.removeTrailingSlash(url).equals(FcmsUri.removeTrailingSlash(other));
	}

	public static boolean isPathMatching(String url, String other) {
		return url != null && other != null && FcmsUri.removeTrailingSlash(String.valueOf(Uri.parse(url).getPath()))
				.equals(FcmsUri.removeTrailingSlash(String.valueOf(Uri.parse(other).getPath())));
	}

	public static boolean isHostMatching(String url, String other) {
		return url != null && other != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(other).getHost());
	}

	public static boolean isValidJSON(String text) {
		try {
			// Only a JSON object passes; an array, or null text, gives false.
			new JSONObject(text);
			return true;
		} catch (JSONException | NullPointerException e) {
			return false;
		}
	}

	/** An icon path as given, "" for none (null or "null"). */
	public String pruefeIcon(String icon) {
		return icon == null || "null".equals(icon) ? "" : icon.trim();
	}

	/** The path's parts between the slashes. */
	public ArrayList<String> zerlegeUrlString(String url) {
		// The limit -1 keeps empty parts, so "/a/b/" gives "", "a", "b", "". setzeUrlZusammen
		// joins them back into the same text.
		return new ArrayList<>(Arrays.asList(url.split("/", -1)));
	}

	public String setzeUrlZusammen(ArrayList<String> parts) {
		return TextUtils.join("/", parts);
	}
}
