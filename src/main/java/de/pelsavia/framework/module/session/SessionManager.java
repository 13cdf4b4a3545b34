/*
 * Turns the event distributor's InspectCookieState event into a cookie check: a new
 * CookieStateInspector gets the distributor and the base domain's cookie, and every other event is
 * ignored.
 */
package de.pelsavia.framework.module.session;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.utility.BasicClass;

/**
 * The main screen's session part: on InspectCookieState it reads the login cookie of the site's domain and
 * tells the screen a changed login state (LoggedIn, LoggedOut).
 */
public class SessionManager extends BasicClass {

	public void onSessionManagerEvent(IEventDistributor.Event event, IEventDistributor distributor) {
		if (event == IEventDistributor.Event.InspectCookieState) {
			new CookieStateInspector().inspect(distributor, FcmsCookieManager.getBaseDomainCookie());
		}
	}
}
