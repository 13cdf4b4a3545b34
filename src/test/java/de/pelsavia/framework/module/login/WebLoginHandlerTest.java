/*
 * Checks how WebLoginHandler picks between the main web view and another login route, and how it
 * builds the login address, using the static configuration singleton. Each config call replaces
 * the properties, so the three cases run in order against the base URL set once at the start.
 */
package de.pelsavia.framework.module.login;

import android.app.Application;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BaseClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebLoginHandlerTest {

	/**
	 * Replaces the whole shared property set with the given JSON, so each case sees only the keys
	 * it names and nothing left from the case before.
	 */
	private static void config(String json) throws Exception {
		FcmsProperties.getInstance().setProperties(new JSONObject(json));
	}

	@Test
	public void theWebLoginNeedsTheMainWebViewFlagAndALoginUrl() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, "https://www.newsportal.example/", "", "", "", "https://www.newsportal.example/", 1);

		config("{\"openRegisterUrlInMainWebView\": true, \"loginUrl\": \"/login/\"}");
		assertTrue(WebLoginHandler.shouldUseWebview());
		// A relative login path is expected to be joined to the base URL given to BaseClass.init:
		// "/login/" yields the home address plus "login/", with no doubled slash.
		assertEquals("https://www.newsportal.example/login/", WebLoginHandler.url());

		config("{\"openRegisterUrlInMainWebView\": true, \"loginUrl\": null}");
		assertFalse("no page to log in on", WebLoginHandler.shouldUseWebview());

		config("{\"openRegisterUrlInMainWebView\": false, \"loginUrl\": \"https://konto.example/\"}");
		assertFalse(WebLoginHandler.shouldUseWebview());
		assertEquals("https://konto.example/", WebLoginHandler.url());
	}
}
