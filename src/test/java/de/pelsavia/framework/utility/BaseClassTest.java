/*
 * Checks how BaseClass joins paths onto its site URL and picks its home URL, after an init with
 * one fixed set of site URLs. The home URL depends on the altStartingUrl flag in FcmsProperties.
 * It is recomputed only when setHomeUrl is called after the properties change.
 */
package de.pelsavia.framework.utility;

import android.app.Application;

import de.pelsavia.framework.core.config.FcmsProperties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseClassTest {

	/**
	 * Runs before each test, so both tests start from the same set of site URLs.
	 */
	@Before
	public void init() {
		Application app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, "https://www.newsportal.example/", "https://www.newsportal.example/tablet/",
				"https://www.newsportal.example/app/", "https://www.newsportal.example/app/tablet/",
				"https://www.newsportal.example/", 1);
	}

	@Test
	public void buildBaseUrlPutsPathsOnTheBaseDomainAndKeepsAbsoluteUrls() {
		BaseClass base = BaseClass.getInstance();
		// A path with or without a leading slash gets exactly one slash after the domain:
		// "/archiv/" does not produce a doubled slash.
		assertEquals("https://www.newsportal.example/_fWS/json/config/0/AndroidConfig", base.buildBaseUrl("_fWS/json/config/0/AndroidConfig"));
		assertEquals("https://www.newsportal.example/archiv/", base.buildBaseUrl("/archiv/"));
		// An absolute URL is kept as it is by buildBaseUrl, while buildBaseUrlHttps turns its http
		// scheme into https.
		assertEquals("http://other.example/a", base.buildBaseUrl("http://other.example/a"));
		assertEquals("https://other.example/a", base.buildBaseUrlHttps("http://other.example/a"));
	}

	@Test
	public void theHomeUrlFollowsTheConfigsAltStartingUrl() throws Exception {
		// With altStartingUrl true, the home URL is the third init argument. With false, it is the
		// site's root URL.
		FcmsProperties.getInstance().setProperties(new JSONObject("{\"altStartingUrl\": true}"));
		BaseClass.getInstance().setHomeUrl();
		assertEquals("https://www.newsportal.example/app/", BaseClass.getInstance().getHomeUrl());

		FcmsProperties.getInstance().setProperties(new JSONObject("{\"altStartingUrl\": false}"));
		BaseClass.getInstance().setHomeUrl();
		assertEquals("https://www.newsportal.example/", BaseClass.getInstance().getHomeUrl());
	}
}
