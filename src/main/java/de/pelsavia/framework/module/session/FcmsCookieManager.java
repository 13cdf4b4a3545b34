/*
 * Replaces java.net's cookie handling with the WebView CookieManager: get sends the address's
 * WebView cookies as one Cookie header, and put stores each Set-Cookie value there; the store
 * handed to super is not used by these overrides. The event distributor set here is read by
 * CookieStateInspector, through installedEventDistributor, whenever an answer set cookies.
 */
package de.pelsavia.framework.module.session;

import android.webkit.CookieManager;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.utility.BaseClass;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cookie handler of the app's own HTTP requests (the Application installs it as the default). Their
 * cookies are the WebViews' ones: each request sends what the WebViews' CookieManager holds for its address,
 * and each cookie an answer sets goes there, so web pages and web service share one session. When an answer
 * sets cookies, the login state is inspected and the event distributor told of a change.
 */
public class FcmsCookieManager extends java.net.CookieManager {

	/**
	 * volatile so that a value set on one thread is seen by the request threads reading it in put.
	 */
	private volatile IEventDistributor eventDistributor;

	public FcmsCookieManager(CookieStore store, CookiePolicy cookiePolicy) {
		super(store, cookiePolicy);
	}

	/** The screen told of login changes; null when there is none. */
	public void setEventDistributor(IEventDistributor eventDistributor) {
		this.eventDistributor = eventDistributor;
	}

	/** The eventDistributor of the FcmsCookieManager installed as the default cookie handler, if any. */
	static IEventDistributor installedEventDistributor() {
		CookieHandler handler = CookieHandler.getDefault();
		return handler instanceof FcmsCookieManager ? ((FcmsCookieManager) handler).eventDistributor : null;
	}

	/** The WebViews' cookies for the site's domain, as a Cookie header's text; null for none. */
	public static String getBaseDomainCookie() {
		return CookieManager.getInstance().getCookie(BaseClass.getInstance().getBaseDomainWithScheme());
	}

	/** Writes the WebViews' cookies to storage now. */
	public void sync() {
		CookieManager.getInstance().flush();
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
		String cookies = CookieManager.getInstance().getCookie(uri.toString());
		// requestHeaders is not read; no WebView cookies for the address gives an empty map, so no
		// Cookie header is added.
		return cookies == null ? Collections.emptyMap() : Collections.singletonMap("Cookie", Collections.singletonList(cookies));
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) {
		boolean set = false;
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
			// Header names are matched without case, and every value of such a header is one
			// cookie to store for the answer's address.
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					CookieManager.getInstance().setCookie(uri.toString(), cookie);
					set = true;
				}
			}
		}
		if (set) {
			// The state is read from the site's domain cookies, not from the answer's address, so
			// answers from other hosts still report the site's login.
			new CookieStateInspector().inspect(eventDistributor, getBaseDomainCookie());
		}
	}
}
