/*
 * Static checks on the login config; the private constructor keeps the class from being
 * instantiated.
 */
package de.pelsavia.framework.module.login;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BaseClass;

/**
 * Whether login happens on the site's login page in the browser instead of the native layer: so when the config
 * sends the login pages to the main web view (openRegisterUrlInMainWebView) and names a loginUrl.
 */
public class WebLoginHandler
{
	private WebLoginHandler()
	{
	}

	public static boolean shouldUseWebview()
	{
		// Both must hold, so an unset loginUrl keeps the native layer even when the flag is on.
		return FcmsProperties.getInstance().getBool("openRegisterUrlInMainWebView") && !url().isEmpty();
	}

	/** The loginUrl as an absolute URL; "" when none is set (empty, null or "null"). */
	public static String url()
	{
		String url = FcmsProperties.getInstance().getString("loginUrl");
		// The string "null" is treated like an unset value.
		if (url == null || url.isEmpty() || "null".equals(url)) {
			return "";
		}
		// Any value starting with "http" (so https too) is kept as it is; a path such as "/login"
		// is made absolute by buildBaseUrl.
		return url.startsWith("http") ? url : BaseClass.getInstance().buildBaseUrl(url);
	}
}
