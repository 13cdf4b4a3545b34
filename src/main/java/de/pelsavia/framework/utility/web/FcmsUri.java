/*
 * Strips all trailing slashes from a URL, so "a.example//" gives "a.example".
 */
package de.pelsavia.framework.utility.web;

public class FcmsUri {

	/** "www.newsportal.example/" gives "www.newsportal.example". */
	public static String removeTrailingSlash(String uri) {
		return uri.replaceFirst("/+$", "");
	}
}
