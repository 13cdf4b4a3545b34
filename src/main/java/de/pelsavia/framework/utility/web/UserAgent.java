/*
 * Builds, through one shared instance, a mobile browser user agent with the device's Android
 * release and model, ending in FcmsApp. It also gives a maker-and-model name.
 */
package de.pelsavia.framework.utility.web;

import android.os.Build;

/**
 * The user agent the app's web views and connections send: a mobile browser's, marked as the app's.
 */
public class UserAgent {

	private static UserAgent instance = null;

	public static UserAgent getInstance() {
		if (instance == null) {
			instance = new UserAgent();
		}
		return instance;
	}

	public String getUserAgent() {
		// Built anew on each call from the Build constants.
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
				+ ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36 FcmsApp";
	}

	public String getModelName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
