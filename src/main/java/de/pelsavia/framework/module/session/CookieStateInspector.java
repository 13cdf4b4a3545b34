package de.pelsavia.framework.module.session;

import de.pelsavia.framework.utility.BasicClass;

/**
 * Reads the login state from the site's cookies: logged in while the session cookie has a value.
 */
public class CookieStateInspector extends BasicClass {

	/** The cookie the site sets on its domain while a user is logged in. */
	public static final String SESSION_COOKIE = "fcmsSession";

	/** @param cookies a Cookie header's text ("a=1; b=2"), null for none */
	public boolean isLoggedIn(String cookies) {
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && !pair[1].isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}
}
