package de.pelsavia.framework.utility.web;

/**
 * The config's exceptional URLs: addresses that are not to stay in the app.
 */
public class ExceptionalUrl {

	private String[] exceptionalUrls = new String[0];

	public void setExceptionalUrls(String[] exceptionalUrls) {
		this.exceptionalUrls = exceptionalUrls;
	}
}
