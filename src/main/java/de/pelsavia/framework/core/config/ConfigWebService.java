/*
 * Wraps the raw reply of the config call in a WebserviceResponse; the call runs on the caller's
 * thread, with "0" as its third argument.
 */
package de.pelsavia.framework.core.config;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

/**
 * Fetches the app's config from the site's web service (controller config, method AndroidConfig).
 */
public class ConfigWebService extends BasicClass {

	/** Synchronous: the response's data is the config JSON, or null without an answer. */
	public WebserviceResponse getAndroidConfig() {
		return new WebserviceResponse(new FcmsWebservice().call("config", "AndroidConfig", "0"));
	}
}
