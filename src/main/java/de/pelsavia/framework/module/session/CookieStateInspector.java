/*
 * Checks a Cookie header for a non-empty session cookie and tells an event distributor LoggedIn or
 * LoggedOut on the main thread, remembering per distributor what it was told so that only changes
 * are passed on.
 */
package de.pelsavia.framework.module.session;

import android.os.Handler;
import android.os.Looper;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.utility.BasicClass;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reads the login state from the site's cookies: logged in while the session cookie has a value.
 */
public class CookieStateInspector extends BasicClass {

	/** The cookie the site sets on its domain while a user is logged in. */
	public static final String SESSION_COOKIE = "fcmsSession";

	/** The state each distributor was last told, so that each hears of a change once. */
	private static final Map<IEventDistributor, Boolean> TOLD = Collections.synchronizedMap(new WeakHashMap<>());

	/** @param cookies a Cookie header's text ("a=1; b=2"), null for none */
	public boolean isLoggedIn(String cookies) {
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				// Each entry is trimmed and split at its first "=": " fcmsSession=xyz" gives true,
				// "fcmsSession=" gives false.
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && !pair[1].isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tells the distributor (null: the one {@link FcmsCookieManager} was given) LoggedIn or LoggedOut, on the
	 * main thread, when the cookies give another state than it was last told.
	 */
	public void inspect(IEventDistributor distributor, String cookies) {
		final IEventDistributor target = distributor != null ? distributor : FcmsCookieManager.installedEventDistributor();
		final boolean loggedIn = isLoggedIn(cookies);
		// put returns the previously told state: a first call (null) or a change passes on, while
		// the same state returns. A null target returns before put, so no null key is stored.
		if (target == null || Boolean.valueOf(loggedIn).equals(TOLD.put(target, loggedIn))) {
			return;
		}
		getLogger().debug("Login-Status: " + loggedIn);
		new Handler(Looper.getMainLooper()).post(() -> target.triggerEvent(
				loggedIn ? IEventDistributor.Event.LoggedIn : IEventDistributor.Event.LoggedOut));
	}
}
