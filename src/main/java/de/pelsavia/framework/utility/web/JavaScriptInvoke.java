/*
 * Builds javascript: URLs that call functions in the site's scripts; they are meant to be loaded
 * into a web view, and nothing runs here.
 */
package de.pelsavia.framework.utility.web;

import org.json.JSONObject;

/**
 * Calls into the site's scripts, as URLs for WebView.loadUrl.
 */
public class JavaScriptInvoke {

	/** Opens the site's location selector. */
	public static String locate() {
		return "javascript:fcmsApp.locate();";
	}

	/** Opens the site's own navigation. */
	public static String triggerHtmlNavigation() {
		return "javascript:fcmsApp.openNavigation();";
	}

	/** Hands the SZM (INFOnline) multi-identifier to the page's measurement script. */
	public static String identifierCallForSzmTracker(String identifier) {
		// quote turns the identifier into a JSON string literal with quotes and backslashes
		// escaped, which is also a valid JavaScript string.
		return "javascript:iom.setMultiIdentifier(" + JSONObject.quote(identifier) + ");";
	}
}
