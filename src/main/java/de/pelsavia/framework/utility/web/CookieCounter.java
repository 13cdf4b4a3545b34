/*
 * On each call, raises by one a counter kept in the shared preferences, and writes the new value
 * into the web view cookie store for the base domain.
 */
package de.pelsavia.framework.utility.web;

import android.app.Activity;
import android.webkit.CookieManager;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;

/**
 * Counts the app's openings (the resume tasks call it) and hands the count to the site as a cookie on the
 * base domain.
 */
public class CookieCounter {

	public static final String COOKIE = "fcmsAppCounter";

	public void increase(Activity activity) {
		String stored = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.COOKIE_COUNTER);
		// Nothing stored counts as 0, so the first call gives 1; a stored "4" gives 5.
		int count = (stored == null ? 0 : Integer.parseInt(stored)) + 1;
		SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.COOKIE_COUNTER, count);
		// path=/ makes the cookie go with every page of the base domain.
		CookieManager.getInstance().setCookie(BaseClass.getInstance().getBaseDomainWithScheme(), COOKIE + "=" + count + "; path=/");
	}
}
