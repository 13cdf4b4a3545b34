/*
 * Holds the config's list of URL prefixes and tells whether a URL starts with one of them.
 */
package de.pelsavia.framework.utility.web;

/**
 * The config's exceptional URLs: addresses that are not to stay in the app.
 */
public class ExceptionalUrl {

	/**
	 * Starts empty, so no URL counts as exceptional until the list is set.
	 */
	private String[] exceptionalUrls = new String[0];

	public void setExceptionalUrls(String[] exceptionalUrls) {
		this.exceptionalUrls = exceptionalUrls;
	}

	/** Whether the URL starts with one of the exceptional URLs. */
	public boolean isExceptional(String url) {
		for (String exceptionalUrl : exceptionalUrls) {
			if (url.startsWith(exceptionalUrl)) {
				return true;
			}
		}
		return false;
	}
}
